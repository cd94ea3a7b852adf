/*
 * Contract for game objects driven by phase changes and per-tick update calls.
 */
package adventurer;

public interface Behavior {

	public static final int 
	PHASE_START = 0, 
	PHASE_RUN = 1,
	PHASE_STOP = 2,
	PHASE_END = 3;

	public Behavior setPhase(int phase);

	public boolean isActive();

	public void update(long key);
}
