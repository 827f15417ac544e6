import java.awt.Point;

/**
 * A board square as zero-based X and Y, optionally paired with a screen point (targetX, targetY)
 * that is the square's top-left corner.
 */
public class Coordinates implements Lighting, Directions
{


private int X;
private int Y;
private int targetX;
private int targetY;
// Coordinates (i.e. 8C) to be multiplied by the 
// 'factor for sides of squares' to get actual
// screen location.

public Coordinates(java.awt.Point point)
{
X = point.x;
Y = point.y;
}

public Coordinates(int x, int y, int Tx, int Ty)
{
X = x;
Y = y;
targetX = Tx;
targetY = Ty;

} // Coordinates

/**
 * Screen point to square. A square is 35*factor pixels wide, offset by 12*factor horizontally and
 * 11*factor vertically. Unflipped at factor 1, point (82,100) gives preX (82-12)/35 = 2.0, so X is
 * 2, and preY 12-(100-11)/35 ≈ 9.46, so Y is 9. Flipped mirrors X instead of Y.
 */
public Coordinates(java.awt.Point point, boolean bFlipped, float factor)
{
// used to convert a point to coordinates (the inverse of converting
// coordinates to a screen point below).

double preX = 0;
double preY = 0;

double shift = 0;
double xShift = 0;
double yShift = 0;

targetX = point.x;
targetY = point.y;

shift = 35;

shift = (float)(shift * factor); // 'factor' is used to expand or contract the receiving window.

xShift = (12.0 * factor);
yShift = (11.0 * factor);


if (bFlipped)
{

preX = 12.0 - (targetX - xShift) / shift;
preY = (targetY - yShift) / shift;

// A negative value becomes -1.1 so the int cast yields -1. A plain cast truncates toward zero, so
// -0.5 would become 0 and a click left of the board would land on the edge square.
if (preX < 0)
preX = -1.1;
if (preY < 0)
preY = -1.1;
X = (int)preX;
Y = (int)preY;

// The target is snapped back to the chosen square's corner rather than kept at the clicked point.
targetX = (int)((((11 - X) * shift)) + xShift);
targetY = (int)((Y * shift) + yShift);

}
else
{


preX = (targetX - xShift) / shift;
preY = 12.0 - (targetY - yShift) / shift;

if (preX < 0)
preX = -1.1;
if (preY < 0)
preY = -1.1;


X = (int)preX;
Y = (int)preY;


// alter the target according to whether it was based on
// integer values of X and Y
targetX = (int)((X * shift) + xShift);
targetY = (int)(((11 - Y) * shift) + yShift);

}



}

/**
 * Square to screen point, the inverse of the constructor above. Unflipped at factor 1, (2,9) gives
 * (2*35+12, 2*35+11) = (82,81).
 */
public Coordinates(int x, int y, boolean bFlipped, float factor)
{
// used to convert coordinates to a screen point.

double shift = 0;
double xShift = 0;
double yShift = 0;

X = x;
Y = y;
shift = 35;

shift = (float)(shift * factor); // 'factor' is used to expand or contract the receiving window.

xShift = (12.0 * factor);
yShift = (11.0 * factor);

if (bFlipped)
{

targetX = (int)((((11 - X) * shift)) + xShift);
targetY = (int)((Y * shift) + yShift);


}
else
{

targetX = (int)((X * shift) + xShift);
targetY = (int)(((11 - Y) * shift) + yShift);


}


}


/**
 * "5c" gives X 4, Y 2; "12a" gives X 11, Y 0. A digit in the second character means a two-digit
 * file. At least two characters must remain after trimming, and the column letter must be
 * lowercase.
 */
public Coordinates(String s) // a square name such as "5c" or "12a"
{

char column;

String trimmed = s.trim();
if (Character.isDigit(trimmed.charAt(1)))
{
column = trimmed.charAt(2);
X = new Integer(trimmed.substring(0,2)).intValue() - 1;
}
else
{
column = trimmed.charAt(1);
X = new Integer(String.valueOf(trimmed.charAt(0))).intValue() - 1;
}

Y = column - 'a';

} // Coordinates


public Point target()
{
return new Point(targetX, targetY);
}


public int x()
{
return X;
}

public int y()
{
return Y;
}


////////////////////////////////////////////////////////////////////////////////
// describe ////////////////////////// describe //////////////// describe //////
////////////////////////////////////////////////////////////////////////////////

public String describe()
{
String actual = null;

int cordX = 0;
char cordY = 0;

cordX = X + 1;

cordY = (char)(((char)'a') + Y);

actual = (new Integer(cordX)).toString() + (new Character(cordY)).toString();
return actual;
}


////////////////////////////////////////////////////////////////////////////////
// equals //////////////////////////// equals //////////////////////// equals //
////////////////////////////////////////////////////////////////////////////////

public boolean equals(Coordinates coords)
{
boolean actual = false;

if (coords == null)
actual = false;
else
actual = (X == coords.X & Y == coords.Y);
return actual;
}


////////////////////////////////////////////////////////////////////////////////
// inc ////////////////////////////////// inc ////////////////////////////// inc
////////////////////////////////////////////////////////////////////////////////

public void inc(int direction, int squares, boolean black)
{
// amount added to the x- and y-COORDINATES of a *COORDINATE* based
// on direction. The direction is the same as the direction of
// the pieces faced by the object being moved.
// Therefore '1' is in north, '0' is south, '3' is east and '2' is
// west.



if (direction == 0 & black | direction == 1 & !black) // south
Y = Y - squares;
else if (direction == 1 & black | direction == 0 & !black) // north
Y = Y + squares;
else if (direction == 2 & black | direction == 3 & !black) // east for bCurrent board
X = X - squares;
else if (direction == 3 & black | direction == 2 & !black) // west for bCurrent board
X = X + squares;
else if (direction == 5 & black | direction == 6 & !black) // south east
{
X = X - squares;
Y = Y - squares;
}
else if (direction == 4 & black | direction == 7 & !black) // north east
{
X = X + squares;
Y = Y - squares;
}
else if (direction == 7 & black | direction == 4 & !black) // north west
{
X = X - squares;
Y = Y + squares;
}
else if (direction == 6 & black | direction == 5 & !black) // south west
{
X = X + squares;
Y = Y + squares;
}


} // inc


////////////////////////////////////////////////////////////////////////////////
// replicate ////////////////////////// replicate /////////////// replicate /////
////////////////////////////////////////////////////////////////////////////////


public Coordinates replicate()
{
// The copy carries the screen target as well as the square.
return new Coordinates(X, Y, targetX, targetY);
}



} // Coordinates
