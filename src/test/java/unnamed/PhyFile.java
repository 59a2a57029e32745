package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a world file in the layout World.read parses, onto the test classpath. */
public class PhyFile {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(bytes);

	PhyFile(int version) throws IOException {
		out.writeInt(version);
	}

	PhyFile b(int... values) throws IOException {
		for (int v : values) {
			out.writeByte(v);
		}
		return this;
	}

	/** Ints, as readInt and readVec2 take them. */
	PhyFile i(int... values) throws IOException {
		for (int v : values) {
			out.writeInt(v);
		}
		return this;
	}

	/** Pixel coordinates, in 12-bit fixed point. */
	PhyFile px(int... values) throws IOException {
		for (int v : values) {
			out.writeInt(v << 12);
		}
		return this;
	}

	PhyFile s(String text) throws IOException {
		out.writeInt(text.length());
		out.write(text.getBytes("UTF-8"));
		return this;
	}

	/** A box w x h centred on the origin, x and y from there; vertices as the engine winds them. */
	PhyFile box(int x, int y, int w, int h) throws IOException {
		b(4).px(x - w / 2, y - h / 2, x - w / 2, y + h / 2, x + w / 2, y + h / 2, x + w / 2, y - h / 2);
		return this;
	}

	ResourceReader reader(String name) throws IOException {
		File file = new File("target/test-classes/phy/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream f = new FileOutputStream(file);
		bytes.writeTo(f);
		f.close();
		return new ResourceReader("/phy/" + name);
	}
}
