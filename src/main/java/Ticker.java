/**
 * Counts calls to advance in groups of period. After maxCount groups, advance returns true and
 * sets finished; with period 10 and maxCount 10 that is the 100th call. count keeps rising
 * afterwards, so advance returns true again at the end of every later group. finished starts true,
 * and nothing in this class sets it false.
 */
public final class Ticker {
   int kind;
   int x;
   int y;
   int col;
   int row;
   int maxCount;
   int count;
   private int period;
   int tickCounter;
   boolean finished;

   /**
    * This form fixes period and maxCount at 10 and col and row at 0; the last two arguments are
    * ignored.
    */
   Ticker(int kind, int x, int y, int unused1, int unused2) {
      this.finished = true;
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.maxCount = 10;
      this.col = 0;
      this.row = 0;
      this.count = 0;
      this.period = 10;
      this.tickCounter = 0;
   }

   Ticker(int kind, int col, int row, int x, int y, int maxCount, int period) {
      this.finished = true;
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.maxCount = maxCount;
      this.col = col;
      this.row = row;
      this.count = 0;
      this.period = period;
      this.tickCounter = 0;
   }

   public final boolean advance() {
      ++this.tickCounter;
      // tickCounter resets at each group boundary, so it stays between 0 and period - 1 between
      // calls.
      if (this.tickCounter >= this.period) {
         this.tickCounter = 0;
         ++this.count;
         if (this.count >= this.maxCount) {
            this.finished = true;
            return true;
         }
      }

      return false;
   }
}
