/**
 * Runs a fixed-depth search on its own thread. run builds a new Board from the given board, wraps
 * the previous move in a GeneratedMove with score -1000000, and starts an Evaluator, waiting for
 * it to finish. It then keeps the evaluator's final position and targets. With showResult set it
 * also times the search and appends the elapsed time to the evaluator's score text. get,
 * getTargets and getFinalResult return null until run sets them, and getFinalResult stays null
 * without showResult.
 */
public class Computer1 extends Thread
{



private boolean colour;

private Board homeBoard = null;
private Move previousMove;
private NewPosition position  = null;

private int maxDepth;

private boolean extraMove;

private boolean showResult;
private String finalResult;

private TwoTargets targets;

public Computer1(int maxDepth, Board board, Move previousMove, boolean bcolour, boolean extraMove, boolean showResult)
{

super();

homeBoard = board;
this.previousMove = previousMove;
position = null;

this.maxDepth = maxDepth;

colour = bcolour;

this.extraMove = extraMove;

this.showResult = showResult;
}

public NewPosition get()
{
return position;
}

public void run()
{

Board incumbent;

long startTime = 0;
long endTime = 0;

Evaluator evaluator = null;
GeneratedMove gMove;


if (showResult)
startTime = System.currentTimeMillis();

incumbent = new Board(homeBoard);
gMove = new GeneratedMove(previousMove, -1000000);

evaluator = new Evaluator(gMove, incumbent, colour, maxDepth, extraMove);
evaluator.start();

try {
// An interrupt is ignored; the final position is read regardless.
evaluator.join();
} catch (InterruptedException e2) {}

position = evaluator.getFinalPosition();

targets = evaluator.getTargets();

if (showResult)
{
endTime = System.currentTimeMillis();

long sec = ((endTime - startTime) / 1000);
long millis = ((endTime - startTime) % 1000);

String finalScore = evaluator.getFinalResult();

// For example a score s after 2345 ms gives "s in 2.345 seconds", after 58 ms "s in 0.058 seconds".
this.finalResult = finalScore + " " + "in" + " " + sec + "." + String.format("%03d", millis) + " " + "seconds";
}


}

public String getFinalResult()
{
return this.finalResult;
}

public TwoTargets getTargets(){ return targets;}

} // Computer1
