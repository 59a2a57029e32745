/*
 * Declares prepare, solve and finish steps, plus queries for Body involvement, matching and
 * impulse.
 */
package unnamed;

public interface Constraint {
	public abstract void prepare();
	public abstract void solve();
	public abstract void finish();
	public abstract boolean involves(Body b);
	public abstract boolean matches(Constraint other);
	public abstract int getImpulse();
}
