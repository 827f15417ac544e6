import java.util.LinkedList;

/**
 * The Java search: alpha-beta over the moves of Generator to maxDepth plies, each move made and
 * unmade on the board through GeneratedMove. Leaves score material, own minus other, and a side
 * with no royal piece left has lost. The best score is set on the move passed in.
 */
public class Evaluator extends Thread
{


// A lost game scores below any material balance; a quicker win scores higher.
private static final int LOST = 1000000;

private GeneratedMove last;
private Board board;
private boolean colour;
private int maxDepth;
private boolean extraMove;

private GeneratedMove best = null;
private int bestScore;
private int nodes;
private NewPosition finalPosition = null;
private TwoTargets targets;

public Evaluator(GeneratedMove last, Board board, boolean colour, int maxDepth, boolean extraMove)
{
super();

this.last = last;
this.board = board;
this.colour = colour;
this.maxDepth = maxDepth;
this.extraMove = extraMove;
}

/**
 * Searches colour's moves, then makes the best one on the board.
 */
public void run()
{
nodes = 0;
best = null;

bestScore = search(last.getMove(), maxDepth, -LOST - 1000, LOST + 1000, colour, true);
last.setScore(bestScore);

if (best != null)
{
best.updatePosition(board);
targets = best.getTargets();
finalPosition = new NewPosition(board, best.getMove());
}
// The generator leaves its lighting on the board it searched.
board.clearLighting();
} // run


/**
 * Negamax score of the position after previous, seen from side; depth counts the plies left. At
 * the root the best move is kept. Past the last ply, with extraMove, a leaf goes on through the
 * recaptures on the square just taken.
 */
private int search(Move previous, int depth, int alpha, int beta, boolean side, boolean root)
{
Generator generator;
LinkedList moves;
GeneratedMove gMove;
int score = 0;
boolean moved = false;

if (board.getCrownPrinces(side) == 0)
return -LOST - Math.max(depth, 0);

if (depth <= 0)
{
score = material(side);
if (!extraMove | score >= beta)
return score;
if (score > alpha)
alpha = score;
}

generator = new Generator(board, previous, depth <= 0);
generator.generate();
moves = generator.getMoves();

for (int i = 0; i < moves.size(); i++)
{
gMove = (GeneratedMove)moves.get(i);
// An illegal move, one refused by the repetition rule among them, is skipped.
if (!gMove.updatePosition(board))
continue;
nodes++;
moved = true;
score = -search(gMove.getMove(), depth - 1, -beta, -alpha, !side, false);
gMove.restorePosition(board);
if (score > alpha)
{
alpha = score;
if (root)
best = gMove;
}
if (alpha >= beta)
break;
}

// A side with no legal move left is scored on the material it has.
if (!moved & depth > 0)
return material(side);
return alpha;
} // search


/**
 * The values of side's pieces less those of the other side's.
 */
private int material(boolean side)
{
PieceRepresentation pr;
int sum = 0;

for (int y = 0; y <= 11; y++)
{
for (int x = 11; x >= 0; x--)
{
pr = board.getPiece(x, y);
if (pr != null)
{
if (pr.isBlack() == side)
sum = sum + pr.value();
else
sum = sum - pr.value();
}
}
}
return sum;
} // material


/**
 * The board with the best move made and that move; null when no legal move was found.
 */
public NewPosition getFinalPosition()
{
return finalPosition;
}

public TwoTargets getTargets()
{
return targets;
}

public int getNodes()
{
return nodes;
}

public String getFinalResult()
{
return "Best score" + " " + bestScore + " " + "after" + " " + nodes + " " + "nodes";
}

} // Evaluator
