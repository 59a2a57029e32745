// Writes the 40 levels, src/main/resources/world/N.phy, from LevelScene.configureLevel's lists.
// Run from the project's root: java tools/MakeLevels.java
//
// Format (World.read, header version 0x0500): shapes (section 1), bodies (2), joints (3).
// Shapes 0-2 hens and 3-5 dark hens (circles of radius 10), 6 floor and shelf, 7 wall, 8 home
// platform, then each block as its sprite name gives it. Each hen stands on a stack of removable
// blocks above its own home; the other removable blocks and the dark hens lie on a shelf across
// the top, the fixed blocks stand above it. Levels with ropes hang a block on the shelf from a
// point above it (joint kind 1), and that block is body 0.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class MakeLevels {
    static final int FLOOR_TOP = 300, HOME_TOP = 270, SHELF_TOP = 120;
    static ByteArrayOutputStream bytes;
    static DataOutputStream out;

    public static void main(String[] args) throws Exception {
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/unnamed/LevelScene.java")));
        src = src.substring(src.indexOf("void configureLevel"), src.indexOf("void startLevel"));
        String[] parts = src.split("currentLevel == ");
        new File("src/main/resources/world").mkdirs();
        for (int p = 1; p < parts.length; p++) {
            String t = parts[p];
            int level = Integer.parseInt(t.substring(0, t.indexOf(')')));
            Matcher m = Pattern.compile("new int\\[\\d*\\](?:\\{([^}]*)\\})?").matcher(t.substring(t.indexOf("setupBodies")));
            int[][] lists = new int[5][];
            for (int i = 0; i < 5 && m.find(); i++) lists[i] = ints(m.group(1));
            Map<Integer, String> sprites = new HashMap<>();
            Matcher s = Pattern.compile("loadUnitImages\\((\\d+), \"(\\w+)\"\\)").matcher(t);
            while (s.find()) sprites.put(Integer.parseInt(s.group(1)), s.group(2));
            Map<Integer, double[]> scale = new HashMap<>();
            Matcher c = Pattern.compile("scaleSprites\\((\\d+), ([\\d.]+)D, ([\\d.]+)D").matcher(t);
            while (c.find()) scale.put(Integer.parseInt(c.group(1)), new double[]{Double.parseDouble(c.group(2)), Double.parseDouble(c.group(3))});
            write(level, lists, sprites, scale, t.contains("buildRopes"));
        }
    }

    static int[] ints(String list) {
        if (list == null || list.trim().isEmpty()) return new int[0];
        String[] f = list.split(",");
        int[] r = new int[f.length];
        for (int i = 0; i < f.length; i++) r[i] = Integer.parseInt(f[i].trim());
        return r;
    }

    // A shape: kind 'r' box, 'c' circle, 't' triangle (apex up); w and h in pixels.
    static String[] shapeOf(int type, Map<Integer, String> sprites) {
        if (type <= 5) return new String[]{"c", "20", "20"};
        if (type == 6) return new String[]{"r", "297", "20"};
        if (type == 7) return new String[]{"r", "10", "320"};
        if (type == 8) return new String[]{"r", "60", "30"};
        String name = sprites.getOrDefault(type, "recSof20x20");
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        m.find();
        return new String[]{name.substring(0, 1), m.group(1), m.group(2)};
    }

    static List<int[]> bodies;   // x, y (pixels), type, flags, angle
    static List<int[]> joints;   // body index, anchor y

    static int body(double x, double y, int type, boolean dynamic, int angle) {
        bodies.add(new int[]{(int) Math.round(x * 4096), (int) Math.round(y * 4096), type, dynamic ? 3 : 0, angle});
        return bodies.size() - 1;
    }

    static void write(int level, int[][] lists, Map<Integer, String> sprites, Map<Integer, double[]> scale, boolean ropes) throws IOException {
        int[] hens = lists[0], removable = lists[2], fixed = lists[3], dark = lists[4];
        int maxType = 8;
        for (int[] l : lists) for (int v : l) maxType = Math.max(maxType, v);
        for (int v : sprites.keySet()) maxType = Math.max(maxType, v);
        String[][] shapes = new String[maxType + 1][];
        double[][] size = new double[maxType + 1][];
        for (int i = 0; i <= maxType; i++) {
            shapes[i] = shapeOf(i, sprites);
            double[] f = scale.getOrDefault(i, new double[]{1, 1});
            size[i] = new double[]{Integer.parseInt(shapes[i][1]) * f[0], Integer.parseInt(shapes[i][2]) * f[1]};
        }
        // The support: the removable box with the greatest height, else (level 14) a circle held
        // upright between two fixed blocks turned on end.
        int support = -1;
        for (int r : removable)
            if (shapes[r][0].equals("r") && (support < 0 || size[r][1] > size[support][1])) support = r;
        boolean tube = support < 0;
        if (tube) support = removable[0];
        bodies = new ArrayList<>();
        joints = new ArrayList<>();
        List<Integer> shelf = new ArrayList<>();
        if (ropes) shelf.add(support);
        for (int r : removable) if (r != support) shelf.add(r);
        for (int d : dark) shelf.add(d);
        double x = 12;
        for (int type : shelf) {
            double w = size[type][0], h = size[type][1];
            int index = body(x + w / 2, SHELF_TOP - h / 2, type, true, 0);
            if (ropes && joints.isEmpty()) joints.add(new int[]{index, 20});
            x += w + 8;
        }
        x = 12;
        for (int f = tube ? 1 : 0; f < fixed.length; f++) {
            double w = size[fixed[f]][0];
            body(x + w / 2, 60, fixed[f], false, 0);
            x += w + 8;
        }
        body(148.5, FLOOR_TOP + 10, 6, false, 0);
        body(148.5, SHELF_TOP + 10, 6, false, 0);
        int wall = body(-5, 160, 7, false, 0);
        body(302, 160, 7, false, 0);
        double[] columns = hens.length == 1 ? new double[]{148} : hens.length == 2 ? new double[]{100, 200} : new double[]{55, 148, 241};
        for (int i = 0; i < hens.length; i++) {
            double cx = columns[i];
            body(cx, HOME_TOP + 15, 8, false, 0);
            double h = size[support][1];
            int count = (int) Math.ceil(16 / h);
            if (tube) {
                double length = size[fixed[0]][0];
                for (int side = -1; side <= 1; side += 2)
                    body(cx + side * (h / 2 + 1 + size[fixed[0]][1] / 2), HOME_TOP - length / 2, fixed[0], false, 26353589);
            }
            for (int k = 0; k < count; k++) body(cx, HOME_TOP - h * k - h / 2, support, true, 0);
            body(cx, HOME_TOP - h * count - 10, hens[i], true, 0);
        }

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(0x0500);
        out.writeByte(1);
        out.writeByte(shapes.length);
        for (String[] shape : shapes) {
            int w = Integer.parseInt(shape[1]) << 11, h = Integer.parseInt(shape[2]) << 11;
            int[][] v = shape[0].equals("c") ? new int[][]{{w, 0}}
                    : shape[0].equals("t") ? new int[][]{{0, -h}, {-w, h}, {w, h}}
                    : new int[][]{{-w, -h}, {-w, h}, {w, h}, {w, -h}};
            out.writeByte(v.length);
            for (int[] p : v) { out.writeInt(p[0]); out.writeInt(p[1]); }
            out.writeInt(0);       // rotation
            out.writeInt(2048);    // friction
            out.writeInt(4096);    // mass scale
        }
        out.writeByte(2);
        out.writeByte(bodies.size());
        for (int[] b : bodies) {
            out.writeInt(b[0]); out.writeInt(b[1]);   // position
            out.writeInt(0); out.writeInt(0);         // velocity
            out.writeInt(b[4]);                       // angle
            out.writeInt(0);                          // spin
            out.writeByte(b[2]);
            out.writeByte(b[3]);
            out.writeInt(0);                          // layer
        }
        out.writeByte(3);
        out.writeByte(joints.size());
        for (int[] j : joints) {
            int[] b = bodies.get(j[0]), w = bodies.get(wall);
            out.writeByte(1);
            out.writeByte(wall);
            out.writeInt(b[0] - w[0]); out.writeInt((j[1] << 12) - w[1]);
            out.writeByte(j[0]);
            out.writeInt(0); out.writeInt(0);
            out.writeInt(b[1] - (j[1] << 12));       // rest length, straight down
            out.writeInt(0);                         // no spring
        }
        Files.write(Paths.get("src/main/resources/world/" + level + ".phy"), bytes.toByteArray());
    }
}
