public final class Ticker {
   int x;
   int y;
   int size;
   int stepX;
   int stepY;
   int maxCount;
   int count;
   private int period;
   int tickCounter;
   boolean finished;

   Ticker(int x, int y, int size, int unused1, int unused2) {
      this.finished = true;
      this.x = x;
      this.y = y;
      this.size = size;
      this.maxCount = 10;
      this.stepX = 0;
      this.stepY = 0;
      this.count = 0;
      this.period = 10;
      this.tickCounter = 0;
   }

   Ticker(int x, int stepX, int stepY, int y, int size, int maxCount, int period) {
      this.finished = true;
      this.x = x;
      this.y = y;
      this.size = size;
      this.maxCount = maxCount;
      this.stepX = stepX;
      this.stepY = stepY;
      this.count = 0;
      this.period = period;
      this.tickCounter = 0;
   }

   public final boolean advance() {
      ++this.tickCounter;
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
