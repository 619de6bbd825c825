public final class ModeTimer {
   int id;
   int category;
   int priority;
   int[] values1;
   int[] values2;
   boolean mode1Active;
   boolean mode2Active;
   boolean mode3Active;
   boolean pulse;
   boolean latched;
   int shortTimer;
   int mediumTimer;
   int longTimer;
   int pulseTimer;

   public ModeTimer(int id, int category, int priority) {
      this.id = 0;
      this.category = 0;
      this.priority = 0;
      this.values1 = new int[]{0, 0, 0};
      this.values2 = new int[]{0, 0, 0};
      this.mode1Active = false;
      this.mode2Active = false;
      this.mode3Active = false;
      this.pulse = false;
      this.latched = false;
      this.shortTimer = 0;
      this.mediumTimer = 0;
      this.longTimer = 0;
      this.pulseTimer = 0;
      this.id = id;
      this.category = category;
      this.priority = priority;
   }

   public final void setMode(int mode) {
      switch(mode) {
      case 0:
         this.mode3Active = false;
         this.mode2Active = false;
         this.mode1Active = false;
         return;
      case 1:
         if (this.mode2Active) {
            this.mode2Active = false;
         }

         if (this.mode3Active) {
            this.mode3Active = false;
         }

         this.mode1Active = true;
         this.shortTimer = 5000 / GameScreen.processTick;
         return;
      case 2:
         if (this.mode1Active) {
            this.mode1Active = false;
         }

         if (this.mode3Active) {
            this.mode3Active = false;
         }

         this.mode2Active = true;
         this.mediumTimer = 30000 / GameScreen.processTick;
         return;
      case 3:
         if (this.mode1Active) {
            this.mode1Active = false;
         }

         if (this.mode2Active) {
            this.mode2Active = false;
         }

         this.mode3Active = true;
         this.longTimer = 60000 / GameScreen.processTick;
         return;
      case 4:
         this.pulse = true;
         this.pulseTimer = 1000 / GameScreen.processTick;
         break;
      case 5:
         this.pulse = true;
         this.pulseTimer = 5000 / GameScreen.processTick;
         break;
      case 6:
         this.latched = true;
      }

   }
}
