/*
 * Builds a new screen for each id; ids 4, 5 and 6 all build a ScoreBoardScreen that receives the
 * id, and any id not listed, such as 7 or 11, returns null.
 */
package unnamed;

public class ScreenFactory {
    public static Screen create(short screenID) {
        switch (screenID) {
            case 0:
                return new SplashScreen();
            case 1:
                return new MusicOptionsScreen();
            case 2:
                return new MainMenu();
            case 3:
                return new MenuScreen();
            case 8:
                return new ScoreScreen();
            case 10:
                return new CreditsScreen();
            case 9:
                return new Menu();
            case 12:
                return new ResultScreen();
            case 14:
                return new AboutScreen();
             case 4:
            case 5:
             case 6:
             return new ScoreBoardScreen(screenID);
            case 13:
                return new LevelSelectScreen();

            default:
                return null;
        } 
    }
}
