/*
 * Translates raw device key codes into game key indexes 0 to 20 and records each key's press
 * state. mapKey first applies a platform-specific remap chosen by GameEngine.platform, then the
 * keyboard remap while the engine is running, and finally a switch that yields the game key.
 * Presses and releases are written into keyHeld. tickAll, called once per frame, ages held keys,
 * and isHeld and heldFrames read the result. All state is static, so every caller shares one key
 * map.
 */
package unnamed;

/**
 * Maps raw key codes to game keys and tracks how long keys are held.
 */
public class KeyState
{
   public static char lastChar;
   /**
    * Both hold -43 until the first mapKey call replaces them.
    */
   public static int lastCode = -43;
   public static int pendingCode = -43;
   /**
    * One counter per game key, indexed by the gameCode values mapKey returns. The value is 0 while
    * released and 1 on press, and tickAll raises it from there.
    */
   public static short keyHeld[] = new short[21];

   /**
    * Returns the game key for a raw code, or -1 if the code maps to none. An eventType of -2
    * counts as a press and any other value as a release. The raw code and its character are saved
    * before any remap, so remapKeyboard can still match letters through lastChar after a platform
    * remap has changed code.
    */
   public static int mapKey(int code, short eventType)
   {
      int gameCode = -1;
      lastCode = code;
      // Codes below 32 store char 0, which matches none of the letter cases in remapKeyboard.
      lastChar = (code >= 32) ? (char)code : 0;

      //platform-specific key codes
      if (GameEngine.platform == 5)
      {
         code = remapPlatform5(code);
      }
      else if (GameEngine.platform == 6)
      {
         code = remapPlatform6(code);
      }
      else if (GameEngine.platform == 3)
      {
         if (code == 113 || code == 35 || code == 81) {
            code = -6;
         } else if (code == 112 || code == 64 || code == 80) {
            code = -7;
         }
      }
      
      //read keyboard mappings
      if (GameEngine.instance.running)
      {
         // Besides letters, this turns the character codes of '2', '4', '5', '6' and '8' (50, 52,
         // 53, 54, 56) into -1, -3, -5, -4 and -2. While running, those digits therefore never
         // reach the '0' to '9' case below.
         code = remapKeyboard(code);
      }

      switch (code)
      {
         case -11:
            gameCode = 17;
            break;
         case -8:
         case 8:
            gameCode = 16;
            break;
         case -7:
            gameCode = 20;
            break;
         case -6:
            gameCode = 19;
            break;
         case -5:
         case 10:
         case 13:
            gameCode = 18;
            break;
         case -4:
         case 5:
            gameCode = 15;
            break;
         case -3:
         case 2:
            gameCode = 14;
            break;
         case -2:
         case 6:
            gameCode = 13;
            break;
         case -1:
         case 1:
            gameCode = 12;
            break;
         case '#':
            gameCode = 10;
            break;
         case '*':
            gameCode = 11;
            break;
         case '0':
         case '1':
         case '2':
         case '3':
         case '4':
         case '5':
         case '6':
         case '7':
         case '8':
         case '9':
            // Digit characters become game keys 0 to 9; for example '7' gives 7.
            gameCode = code - '0';
            break;
         default:
            break;
      }
      
      if (gameCode != -1)
      {
         // A release clears the counter at once. A press restarts it at 1 even if the key was
         // already held.
         keyHeld[gameCode] = (short) (eventType == -2 ? 1 : 0);
      }
      // Carries the game key only for a press; a release or an unmapped code gives -1.
      pendingCode = (short) (eventType == -2 ? gameCode : -1);

      return gameCode;
   }

   private static int remapPlatform5(int code)
   {
      switch (code)
      {
         case -2:
            return -3;
         case -6:
            return -2;
         case -5:
            return -4;
         case -23:
            return -8;
         case -22:
            return -7;
         case -21:
            return -6;
         case -20:
            return -5;
      }
      return code;
   }

   private static int remapPlatform6(int code)
   {
      switch (code)
      {
         case -4:
            return -7;
         case -1:
            return -6;
         case -26:
            return -5;
         case -59:
            return -1;
         case -60:
            return -2;
         case -61:
            return -3;
         case -62:
            return -4;
      }
      return code;
   }

   private static int remapKeyboard(int code)
   {
      // convert lower-case letters to upper-case
      int upperChar = code;
      if (GameEngine.letterKeys)
      {
         // Upper-cases from lastChar, not from code; for example 'f' (102) becomes 'F' (70), and
         // non-letters pass through unchanged.
         upperChar = (lastChar >= 'a' && lastChar <= 'z') ?
            (lastChar - ('a' - 'A')) : lastChar;
         // letter keys for platform 1
         if (GameEngine.platform == 1)
         {
            switch (upperChar)
            {
               case 'T':
                  code = -1;
                  break;
               case 'B':
                  code = -2;
                  break;
               case 'F':
                  code = -3;
                  break;
               case 'G':
                  code = -5;
                  break;
               case 'H':
                  code = -4;
                  break;
            }
         }
         // letter keys for platform 4
         else if (GameEngine.platform == 4)
         {
            switch (upperChar)
            {
               case 'E':
                  code = -1;
                  break;
               case 'S':
                  code = -3;
                  break;
               case 'X':
                  code = -2;
                  break;
               case 'D':
                  code = -5;
                  break;
               case 'F':
                  code = -4;
                  break;
            }
         }
         // letter keys for platform 7
         else if (GameEngine.platform == 7)
         {
            switch (upperChar)
            {
               case 'R':
                  code = -1;
                  break;
               case 'C':
                  code = -2;
                  break;
               case 'D':
                  code = -3;
                  break;
               case 'G':
                  code = -4;
                  break;
               case 'F':
                  code = -5;
                  break;
            }
         }
      }

      // This digit remap applies whether or not letterKeys is set, after any letter mapping above.
      switch (code)
      {
         case 50:
            code = -1;
            break;
         case 52:
            code = -3;
            break;
         case 54:
            code = -4;
            break;
         case 56:
            code = -2;
            break;
         case 53:
            code = -5;
            break;
      }
      
      return code;
   }
   
   /**
    * Returns the state of the given key.
    */
   public static boolean isHeld(short code)
   {
      // code must be in 0 to 20, or the array access throws.
      return keyHeld[code] > 0;
   }
   
   /**
    * Returns the number of frames a key has been held. 
    */
   public static int heldFrames(short code)
   {
      return keyHeld[code];
   }
   
   /**
    * Wipes the map of key states.
    */
   public static void clearAll()
   {
      for (int i = 0;  i < 21;  i ++)
      {
         keyHeld[i] = 0;
      }
   }
   
   /**
    * Reset the state of a key.
    */
   public static void clearKey(short code)
   {
      keyHeld[code] = 0;
   }
   
   /**
    * Updates all the held key counters.
    */
   public static void tickAll()
   {
      for (int i = 0;  i < 21;  i ++)
      {
         // Counting stops at 32767, the short maximum, so a long hold never wraps to a negative
         // value. Released keys stay at 0.
         if (keyHeld[i] > 0  &&  keyHeld[i] < 32767)
         {
            keyHeld[i] ++;
         }
      }
   }
}
