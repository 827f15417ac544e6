/*
 * Plays one computer move on its own thread. run searches with a Player thread on a new Board
 * built from the home board, then tries the returned move on that board. If the move is rejected
 * outside mating mode with repetition checking suppressed, it searches once more from a fresh
 * board with checking on. The resulting board and move become the NewPosition that get returns.
 * When statistics are on, the elapsed time and the player's ComputerResult counters are copied
 * into fields for the getters. get and the statistics getters hold their initial values until run
 * reaches those steps.
 */
import javax.swing.JOptionPane;

public class Computer extends Thread
{



/**
 * Static, so the count is shared by every Computer instance and grows across moves rather than per
 * search.
 */
protected static int retries = 0;

private boolean colour;

private Board homeBoard = null;
private Move previousMove;
private NewPosition position = null;
private boolean statistics;
/**
 * Set only when statistics are enabled; otherwise it stays null.
 */
private String finalResult;

//for statistics display..
private long seconds;
private long milliSeconds;
private int lions;
private int mb;
private int mr;
private boolean alwaysPromote;
private boolean matingMode;
private int count;
private int exactScores;
private int lowerCutoffs;
private int upperCutoffs;
private int nearMisses;
private int hashingCollisions;
private int hashingErrors;
private int replacements;
private int repetitionCount;
private int transpositionEntries;
private int entries;
private boolean suppressRepetitionChecking;
/**
 * Replaced with a new object before each attempt, so getTargets reports the last attempt and is
 * null before run.
 */
private TwoTargets targets;

private long timeRemaining;

// max depth reached
private int maxDepth;

private boolean log;
private int detailed;
private String logFileName;

private boolean showpc;
private boolean logStats;

/**
 * Filled only when showpc is set; otherwise it stays null.
 */
private String[] principalContinuation;

private SearchParameters searchParms;




////////////////////////////////////////////////////////////////////////////////////
// Computer //////////////////////////// Computer //////// Computer //////////////
////////////////////////////////////////////////////////////////////////////////////

public Computer(int no_of_lions, Board board, Move previousMove, boolean colour, boolean alwaysPro, boolean matingMode, int mb, int mr, boolean stats, boolean sRepChecking, long time, boolean log, int detailed, String fileName, SearchParameters searchParms, boolean showpc, boolean logStats)
{
super();

homeBoard = board;
this.previousMove = previousMove;
position = null;
this.colour = colour;
alwaysPromote = alwaysPro;
this.matingMode = matingMode;
lions = no_of_lions;

this.mb = mb;
this.mr = mr;

statistics = stats;

suppressRepetitionChecking = sRepChecking;

timeRemaining = time;
this.log = log;
this.detailed = detailed;
logFileName = fileName;


this.searchParms = searchParms;



this.showpc = showpc;
this.logStats = logStats;

} // Computer constructor



////////////////////////////////////////////////////////////////////////////////
// get ////////////////////////////// get ///////// get //////////////////////////
////////////////////////////////////////////////////////////////////////////////


public NewPosition get()
{
return position;
}



////////////////////////////////////////////////////////////////////////////////////
// run /////////////////////////////// run ///////// run ///////////////////////////
////////////////////////////////////////////////////////////////////////////////////

public void run()
{
Board incumbent;
boolean repetitionChecking;
int timeUp;
boolean firstTime;

long startTime = 0;
long endTime = 0;
Player player = null;
Move step = null;



if (statistics)
startTime = System.currentTimeMillis();

// The search and performMove work on this new Board built from homeBoard; homeBoard itself is
// never passed to performMove.
incumbent = new Board(homeBoard);
repetitionChecking = true;
// timeUp is the number of searches still allowed: one by default, two when repetition checking is
// suppressed.
timeUp = 1;
firstTime = true;

/* Suppress the computer's consideration of repetitions? */
if (suppressRepetitionChecking)
{
repetitionChecking = false;
timeUp = 2;                     // two tries.
}


// always search at least once, then repeat while tries remain
while (firstTime | timeUp != 0)
{

// The loop runs at least once and at most twice. Example with suppression: timeUp 2 drops to 1
// after the first search, and a rejected move triggers a retry. On the second search timeUp drops
// to 0, so the loop ends whether that move is accepted or the violation dialog is shown.
firstTime = false;

player = new Player(previousMove, incumbent, colour, lions, alwaysPromote, matingMode, mb, mr, repetitionChecking, timeRemaining, log, detailed, logFileName, searchParms, showpc, logStats);
player.start();

try {
// Blocks until the search thread ends; an interrupt is ignored and the move is read anyway.
player.join();
} catch (InterruptedException e2) {}

// Decremented before the move is tried, so a rejection with checking already on leaves timeUp at
// zero and ends the loop.
timeUp = timeUp - 1;

step = player.getBestMove();

targets =  new TwoTargets();

if (incumbent.performMove(step, targets))
{
timeUp = 0; /* move ok */
}
else
{
/* the move was rejected */

if (repetitionChecking & !matingMode)
JOptionPane.showMessageDialog(null, ("The computer has violated the repetition rule!"), ("Repetition rule"), (JOptionPane.ERROR_MESSAGE));
else if (matingMode)
timeUp = 0; /* move was a repetition */
else
{
// Only reached with repetition checking off and mating mode off, so at most one retry happens per
// run.
retries = retries + 1;

repetitionChecking = true;

// The rejected attempt may have altered incumbent, so the retry starts from a new Board built from
// homeBoard.
incumbent = new Board(homeBoard); // go back to how things were before computer had a go
}

}

}


if (showpc)
principalContinuation = player.getPrinicpalContinuation();


position = new NewPosition(incumbent, step);


if (statistics)
{
endTime = System.currentTimeMillis();
// Splits the elapsed time; for example 2345 ms gives seconds 2 and milliSeconds 345.
seconds = ((endTime - startTime) / 1000);
milliSeconds = ((endTime - startTime) % 1000);

finalResult = player.getFinalResult();
}


if (statistics)
{
// Counters are copied into this object so they stay readable through the getters after the player
// is no longer referenced here.
ComputerResult result = player.getResult();

count = result.getCount();
exactScores = result.getExactScores();
lowerCutoffs = result.getLowerCutoffs();
upperCutoffs = result.getUpperCutoffs();
nearMisses = result.getNearMisses();

hashingCollisions = result.getHashingCollisions();
hashingErrors = result.getHashingErrors();
replacements = result.getReplacements();
repetitionCount = result.getRepetitionCount();
transpositionEntries = result.getTranspositionEntries();
entries = result.getTotalEntries();

maxDepth = result.getMaximumDepth();

} // if statistics


} // run


////////////////////////////////////////////////////////////////////////////////////
// getFinalResult ////////// getFinalResult ///////// getFinalResult ///////////////
////////////////////////////////////////////////////////////////////////////////////


public String getFinalResult()
{
return finalResult;
}


////////////////////////////////////////////////////////////////////////////////////
// getCount ////////// getCount ///////// getCount ///// getExactScores ///////////
////////////////////////////////////////////////////////////////////////////////////


public int getCount()
{
return count;
}


public int getExactScores()
{
return exactScores;
}


////////////////////////////////////////////////////////////////////////////////////
// getLowerCutoffs ///////////// getLowerCutoffs ///////// getUpperCutoffs /////////
////////////////////////////////////////////////////////////////////////////////////


public int getLowerCutoffs()
{
return lowerCutoffs;
}


public int getUpperCutoffs()
{
return upperCutoffs;
}


public int getNearMisses()
{
return nearMisses;
}


public int getHashingCollisions()
{
return hashingCollisions;
}


public int getHashingErrors()
{
return hashingErrors;
}

// Replacements

public int getReplacements()
{
return replacements;
}

// Repetitions

public int getRepetitionCount()
{
return repetitionCount;
}

// Transposition Table Entries

public int getTranspositionEntries()
{
return transpositionEntries;
}

// Entries

public int getTotalEntries()
{
return entries;
}


////////////////////////////////////////////////////////////////////////////////////
// getSeconds ///////// getSeconds/////// getMilliSeconds ///////// getRetries/////////
////////////////////////////////////////////////////////////////////////////////////

public int getRetries()
{
// Total over all Computer instances, not just this move.
return retries;
}


public long getSeconds()
{
return seconds;
}


public long getMilliSeconds()
{
return milliSeconds;
}


////////////////////////////////////////////////////////////////////////////////////
// getTargets ///////// getTargets ///////// getMaximumDepth ///////////////////////////
////////////////////////////////////////////////////////////////////////////////////


public TwoTargets getTargets()
{
return targets;
}



////////////////////////////////////////////////////////////////////////////////////
// GET MAXIMUM DEPTH ///////// GETMAXIMUM DEPTH ///////// GETMAXIMUM DEPTH /////////
////////////////////////////////////////////////////////////////////////////////////

public int getMaximumDepth()
{
// Stays 0 unless statistics were enabled.
return maxDepth;
}

////////////////////////////////////////////////////////////////////////////////////
// getPrincipalContinuation ///////// getPrincipalContinuation ///////// ///////// 
////////////////////////////////////////////////////////////////////////////////////

public String[] getPrinicpalContinuation()
{
// Null unless showpc was set.
return principalContinuation;
}


} // Computer
