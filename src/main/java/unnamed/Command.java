/*
 * Holds one scripted step: a type code, its parameters and how many updates it lasts.
 */
package unnamed;

public class Command 
{
    public int type;
    public int paramA;
    public int paramB;
    public int duration;

    public Command(Script owner, int type, int paramA, int paramB, int duration) {
      this.type = type;
      // Types 1 to 3 keep both parameters, 4 to 6 keep only paramA, and any other type leaves both
      // at 0.
      switch(type) {
      case 1:
      case 2:
      case 3:
         this.paramA = paramA;
         this.paramB = paramB;
         break;
      case 4:
      case 5:
      case 6:
         this.paramA = paramA;
         break;
      default:
         break;
      }

      this.duration = duration;
   }
}
