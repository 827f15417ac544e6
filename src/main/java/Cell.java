/**
 * Holds one board square: an optional piece and an integer lighting value. The copy constructor,
 * which replicate uses, stores the result of the piece's own replicate call rather than the
 * source's piece reference. An empty cell reports graphic -1 and counts as black.
 */
public class Cell implements Lighting
{




private PieceRepresentation piece = null;
/**
 * Lighting is independent of the piece: reset clears only the piece, and only clearLighting or
 * setLighting change this value.
 */
private int lighting = 0;

public Cell()
{
piece = null;
lighting = 0;
}

public Cell(Cell cell)
{
lighting = cell.lighting;
if (cell.piece != null)
piece = (PieceRepresentation)cell.piece.replicate();
else
piece = null;
}

public Cell replicate()
{
return new Cell(this);
}

public void set(PieceRepresentation pr)
{
piece = (PieceRepresentation)pr;
}

public void reset()
{
piece = null;
} // reset

public PieceRepresentation piece()
{
return piece;
}

protected void finalize()
{
// Drops the piece reference before the parent finalizer runs; anything the parent finalizer throws
// is swallowed.
reset();
try
{
super.finalize(); // run the parent class's finalizer
}
catch (Throwable e)
{
}

} // finalize


public int getLighting()
{
return lighting;
}

public void setLighting(int lighting)
{
this.lighting = lighting;
}

public void clearLighting()
{
lighting = 0;
}


public int getGraphic()
{
int graphic = -1;

if (piece != null)
graphic = piece.getGraphic();
return graphic;
} // getGraphic


public boolean isBlack()
{
boolean actual = false;
if (piece != null)
actual = piece.isBlack();
else
actual = true;
return actual;
}

} // Cell
