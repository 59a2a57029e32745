package unnamed;

public interface Constraint {
	public abstract void update();
	public abstract void pause();
	public abstract void release();
	public abstract int getState();
	public abstract boolean handleEvent(Body affectedBody);
	public abstract boolean handleListener(Constraint listener);
}
