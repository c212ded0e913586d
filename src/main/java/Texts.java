// texts shown by the game
public class Texts {
    public static String pressAnyKey = "Press any key";
    public static String finalMessage = "Game over";
    public static String chooseCountry = "Choose country";
    public static String choosePlayer = "Choose player";
    public static String chooseCourt = "Choose court";
    public static String serviceChange = "Service over";
    public static String matchWon = "Match won!";
    public static String matchLost = "Match lost";
    public static String victoryText = "Victory!";
    public static String pausedText = "Paused";

    /**
     * One name per 15x12 cell of flags.png, in the sheet's order.
     */
    public static String[] countryNames = {"Algeria", "Austria", "Belgium", "Brazil", "Bulgaria",
            "Canada", "Chile", "Denmark", "China", "Sweden", "England", "Finland", "France",
            "Germany", "India", "Ireland", "Italy", "Japan", "Korea", "Malaysia", "Norway",
            "Poland", "Scotland", "USA"};

    /**
     * Comments after a point, indexed by commentIndex (0-3).
     */
    public static String[] pointComments = {"Good shot", "Too slow", "Nice one", "Close call"};
}
