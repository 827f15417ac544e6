/*
 * Runs one computer move search on its own thread. The constructor captures the game settings and
 * works out a time budget, run calls the native runComputer, and the getters expose what it
 * produced. The native library is loaded on the first construction of any Player. The time budget
 * comes from the remaining time and the move number, compared against thresholds from
 * SearchParameters. bestMove, finalResult and result stay null until run has finished.
 */
import java.util.Random;

public class Player extends Thread
{

  /**
   * Static, so the library load below happens only on the first construction in this JVM.
   */
  private static boolean loadLibrary = true;
  /**
   * When true, each Player gets a Random with a fixed seed, so its number sequence is the same on
   * every run.
   */
  protected static boolean buildTranspositionTable = true;
  private boolean colour;
  private Board thisBoard;
  private int count;
  private int mb, mr;
  private int lions;
  private boolean alwaysPromote;
  private boolean matingMode;
  private Random randomNumberGenerator;
  private boolean repetitions;

  private boolean log;
  private int detailed;
  private String logFileName;
  private int ply;
  private int threshold1;
  private boolean showpc;
  private boolean logStats;

  // Variables for timing computations
  private int maximumTime;
  private long basicTime;

  private Move bestMove;
  private String finalResult;
  private ComputerResult result;
  private long timeRemaining;
  private Move previousMove;
  private int expectedMoves;
  private String[] principalContinuation;

  public Player(
                Move previousMove,
                Board board,
                boolean colour,
                int lions,
                boolean alwaysPromote,
                boolean matingMode,
                int mb,
                int mr,
                boolean repetitions,
                long timeRemaining,
                boolean log,
                int detailed,
                String logFileName,
                SearchParameters searchParameters,
                boolean showpc,
                boolean logStats)
  {
    super();

    this.colour = colour;
    this.lions = lions;
    thisBoard = board;
    this.previousMove = previousMove.replicate();
    this.alwaysPromote = alwaysPromote;
    this.matingMode = matingMode;
    this.mb = mb;
    this.mr = mr;
    this.repetitions = repetitions;
    this.timeRemaining = timeRemaining;
    this.log = log;
    this.detailed = detailed;
    this.logFileName = logFileName;
    ply = searchParameters.getPly();
    this.showpc = showpc;
    this.logStats = logStats;

    threshold1 = searchParameters.getThreshold1();

    int mn = this.previousMove.getNumber();
    // At least 1, also past the expected number of moves: the integer branches below divide
    // timeRemaining by it, and zero throws ArithmeticException.
    expectedMoves = Math.max(1, searchParameters.getExpectedMoves() - mn);

    if (loadLibrary)
    {
      loadLibrary = false;
      System.loadLibrary("chu210");
    }

    if (buildTranspositionTable)
      randomNumberGenerator = new Random(486930685946821934L);

    // Calculate basicTime and maximumTime:
    if (this.timeRemaining == 60 * 1000)
    {
      // Reached only when timeRemaining is exactly 60 * 1000. The byo-yomi time from
      // SearchParameters is then used, with a fixed maximumTime of 55.
      basicTime = searchParameters.getByoYomiTime();
      maximumTime = 55;
    }
    else
    {
      // Past threshold3, basicTime is a fixed setting and maximumTime is twice the truncated
      // timeRemaining / expectedMoves / 1000. For example, 600000 over 50 moves gives 12, so
      // maximumTime is 24.
      if (mn > searchParameters.getThreshold3())
      {
        basicTime = searchParameters.getThreshold3Time();
        maximumTime = 2 * ((int)(this.timeRemaining /
                                 expectedMoves / 1000.0));
      }
      else
      {
        // Before threshold2, the per-move share is divided by divisor2 using long integer
        // division, and maximumTime uses a factor of 4. Between the two thresholds, divisor3 and a
        // factor of 3 apply. With 600000 over 50 moves, maximumTime is 48 early and 36 in between.
        if (mn < searchParameters.getThreshold2())
        {
          basicTime = this.timeRemaining / expectedMoves /
                      searchParameters.getDivisor2();
          maximumTime = 4 * ((int)(this.timeRemaining /
                                   expectedMoves / 1000.0));
        }
        else
        {
          basicTime = this.timeRemaining / expectedMoves /
                      searchParameters.getDivisor3();
          maximumTime = 3 * ((int)(this.timeRemaining /
                                   expectedMoves / 1000.0));
        }
      }
    }
  }

  /**
   * Blocks inside native code until the search returns; finalResult then reports the node count
   * and score.
   */
  public void run()
  {
    result = runComputer();
    finalResult = "Searched " + result.getCount() + " " + "nodes, scoring" + " " + result.getValue();
    bestMove = result.getMove();
  }

  /**
   * Implemented in the native library loaded by the constructor.
   */
  public native ComputerResult runComputer();

  public Move getBestMove()
  {
    return (bestMove);
  }

  public String getFinalResult()
  {
    return (finalResult);
  }

  public ComputerResult getResult()
  {
    return (result);
  }

  public String[] getPrinicpalContinuation()
  {
    return (principalContinuation);
  }
}
