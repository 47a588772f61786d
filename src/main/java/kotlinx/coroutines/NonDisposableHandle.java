/*
 * Shared singleton handle: a does nothing, d returns false for every cause, and toString returns
 * the class name.
 */
package kotlinx.coroutines;

public final class NonDisposableHandle implements w0_2, t_2 {
   public static final NonDisposableHandle INSTANCE;

   private NonDisposableHandle() {
   }

   @Override
   public void a() {
   }

   @Override
   public boolean d(Throwable cause) {
      return false;
   }

   @Override
   public String toString() {
      return "NonDisposableHandle";
   }

   static {
      NonDisposableHandle instance = new NonDisposableHandle();
      INSTANCE = instance;
   }
}
