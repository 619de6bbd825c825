/**
 * Holds an object's position, angle, three-point trail and timed state flags. setMode keeps ghost,
 * fire and ice mutually exclusive: choosing one clears the other two and starts its own countdown,
 * while mode 0 clears all three. Modes 4 and 5 set stuck with a short or a longer countdown, and
 * mode 6 sets latched. Timers are tick counts, found by dividing a duration by
 * GameScreen.processTick; any other mode changes nothing.
 */
public final class ModeTimer {
   int x;
   int y;
   int angle;
   int[] trailX;
   int[] trailY;
   boolean ghost;
   boolean fire;
   boolean ice;
   boolean stuck;
   boolean latched;
   int ghostTimer;
   int fireTimer;
   int iceTimer;
   int stuckTimer;

   public ModeTimer(int x, int y, int angle) {
      // Every field is first reset, then the arguments overwrite x, y and angle.
      this.x = 0;
      this.y = 0;
      this.angle = 0;
      this.trailX = new int[]{0, 0, 0};
      this.trailY = new int[]{0, 0, 0};
      this.ghost = false;
      this.fire = false;
      this.ice = false;
      this.stuck = false;
      this.latched = false;
      this.ghostTimer = 0;
      this.fireTimer = 0;
      this.iceTimer = 0;
      this.stuckTimer = 0;
      this.x = x;
      this.y = y;
      this.angle = angle;
   }

   public final void setMode(int mode) {
      switch(mode) {
      case 0:
         this.ice = false;
         this.fire = false;
         this.ghost = false;
         return;
      case 1:
         if (this.fire) {
            this.fire = false;
         }

         if (this.ice) {
            this.ice = false;
         }

         this.ghost = true;
         // With a processTick of 50, this gives 100 ticks.
         this.ghostTimer = 5000 / GameScreen.processTick;
         return;
      case 2:
         if (this.ghost) {
            this.ghost = false;
         }

         if (this.ice) {
            this.ice = false;
         }

         this.fire = true;
         this.fireTimer = 30000 / GameScreen.processTick;
         return;
      case 3:
         if (this.ghost) {
            this.ghost = false;
         }

         if (this.fire) {
            this.fire = false;
         }

         this.ice = true;
         this.iceTimer = 60000 / GameScreen.processTick;
         return;
      case 4:
         this.stuck = true;
         // Mode 4 and mode 5 differ only in the length of the countdown, 1000 versus 5000 divided
         // by processTick.
         this.stuckTimer = 1000 / GameScreen.processTick;
         break;
      case 5:
         this.stuck = true;
         this.stuckTimer = 5000 / GameScreen.processTick;
         break;
      case 6:
         this.latched = true;
      }

   }
}
