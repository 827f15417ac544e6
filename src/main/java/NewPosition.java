/**
 * The board after a move, paired with that move, as a search thread hands it back.
 */
public class NewPosition
{


private Board board;
private Move move;

public NewPosition(Board board, Move move)
{
this.board = board;
this.move = move;
}

public Board getBoard()
{
return board;
}

public Move getMove()
{
return move;
}

} // NewPosition
