/*
 * Interface that extends m1_2 and declares no members of its own.
 */
package kotlinx.coroutines;

public interface z_2 extends m1_2 {
}
