/*
 * Holds a 12 by 12 grid of cells indexed [x][y], builds it from a token file, a Forsyth string or
 * another board, and checks, applies and undoes moves for two colours. Selection runs through
 * selectPiece, then setLighting (or lionMove2, hornedFalcon or soaringEagle for a second step)
 * writes numeric lighting codes into cells, and movePiece with isLegal reads the destination's
 * code to accept a move and return a status. performMove applies an accepted move and records the
 * resulting Forsyth string for the mover's colour, and backOutMove reverses it from the saved
 * piece representations, removing that string before it changes any square. Piece and crown-prince
 * counts per colour sit beside the grid and are adjusted on every capture, restoration, promotion
 * and demotion. isSquareUnprotected runs setInfluence on a copy, so the grid it tests is never
 * this board's.
 */
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import javax.swing.JOptionPane;

/**
 * Lighting codes written by setLighting and lightLion: 1 and 5 for a ranged step to an empty or
 * enemy square, 2 and 6 for a two-square jump, 3 and 7 for a first single step, 4 and 8 for a
 * second single step, and 0 for unreachable. setInfluence reuses the same pairs, choosing the
 * member by colour instead of by occupancy.
 */
public class Board implements Lighting, Directions, MoveStatus {
  /**
   * Receives each ArrayIndexOutOfBoundsException caught by the scanning methods, whether it came
   * from running off the grid or was thrown on purpose to end a scan.
   */
  private ArrayIndexOutOfBoundsException exc;
  private Cell tempCell; // target of probing reads that only test the bounds

  /** piece definitions, looked up by name */
  private PiecesData piecesData = null;

  /**
   * Indexed cells[x][y] with x and y from 0 to 11; the readers and forsyth() walk rows y upward
   * from 0 and, within a row, x downward from 11.
   */
  private Cell[][] cells;

  /** false for copies made by the copy constructor */
  private boolean interactive;

  // pieces[0] for white, pieces[1] for black
  /**
    * this is the number of pieces each player has on the board
    */
  private byte [] piecesOnBoard = new byte[2];
  /**
    * this is the number of crown princes each player has on the board
    */
  private byte [] crownPrinces = new byte[2]; // [0] for white, [1] for black

  // [0] for WHITE, [1] for BLACK
  private HashSet [] positions = new HashSet[2]; // Forsyth strings of positions reached


  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  /** copy constructor */
  public Board(Board b) {
    // The piece data is shared by reference, while each cell comes from its own replicate() call
    // rather than sharing the Cell objects.
    cells = new Cell[12][12];

    piecesData = b.piecesData;

    // Copies report false from isInteractive(); the repetition sets are cloned with HashSet.clone,
    // so adding to a copy's set leaves this board's set unchanged.
    interactive = false;
    positions[0] = (HashSet) b.positions[0].clone();
    positions[1] = (HashSet) b.positions[1].clone();

    piecesOnBoard[0] = b.piecesOnBoard[0];
    piecesOnBoard[1] = b.piecesOnBoard[1];

    crownPrinces[0] = b.crownPrinces[0];
    crownPrinces[1] = b.crownPrinces[1];

    for(int j=0; j<=11; j++) {
      for(int i=11; i>=0; i--) {
          cells[i][j] = b.cells[i][j].replicate();
      }
    }
  }

  /**
   * read a position from a file, one row per line; a token starting with B
   * is a black piece, '#' marks an empty square
   */
  public Board(boolean whiteToMove, String fn) throws FileNotFoundException,
                                                      IOException,
                                                      DataFormatException {

    // Builds the grid from a text file whose line j fills row y = j, with that line's tokens
    // filling x from 11 down to 0, the order forsyth() also uses.
    cells = new Cell[12][12];

    piecesData = new PiecesData();

    interactive = true;
    // Both colours get an empty repetition set whatever whiteToMove is; the flag only decides
    // which slot is filled first.
    positions[whiteToMove ? 1 : 0] = new HashSet(17);
    positions[!whiteToMove ? 1 : 0] = new HashSet(17);

    piecesOnBoard[0] = 0;
    piecesOnBoard[1] = 0;

    crownPrinces[0] = 0;
    crownPrinces[1] = 0;

    File f = new File(fn);

    // If the file can't be read, an error dialog is shown and the constructor returns normally
    // with every cell still null.
    if(f.canRead()) {
      BufferedReader br = new BufferedReader(new FileReader(f));
      StringTokenizer st;

      try {
        for(int j=0; j<=11; j++) {
          String row = br.readLine();
          boolean black;
          // A missing line is tokenized as an empty string, so it reaches the exception below
          // instead of a NullPointerException.
          st = new StringTokenizer(row == null ? "" : row);
            for(int i=11; i>=0; i--) {
              cells[i][j] = new Cell();
              if(st.hasMoreTokens()) {
              // A '#' token becomes a single space and leaves the square empty. Any other token is
              // a colour character followed by the lookup key: BLn gives a black piece under key
              // Ln, and any first character other than B gives white, so white tokens need a
              // leading character too.
              String s = st.nextToken().replace('#', ' ');
                if(!s.equals(" ")) {
                   black = s.startsWith("B");
                   s = s.substring(1);
                   Piece p = (Piece) piecesData.accessPieces().get(s);
                   cells[i][j].set(new PieceRepresentation(p, black));

                   // Counts are kept in step with the squares filled here, the same way
                   // parseForsyth does while parsing.
                   incrementPiecesOnBoard(black);

                   if(p.isCrownPrince()) {
                     incrementCrownPrinces(black);
                   }
                } //if not a blank space
              } else {
                // A missing line or one with fewer than twelve tokens is an error; extra tokens
                // are ignored.
                throw new DataFormatException("Not enough pieces specified in board.data");
              }
            } //for i
        } // for j
      } finally {
        // Closes the reader even when DataFormatException leaves the loops early.
        br.close();
      }
    } else {
      JOptionPane.showMessageDialog(null, "Unable to read file " +
                                    f.getAbsolutePath(), "Unable to read file",
                                    JOptionPane.ERROR_MESSAGE);
    } //if/else f.canRead
  }


  /** build a board from a Forsyth string */
   public Board(String s, boolean withFlags) throws FileNotFoundException,
                                                    IOException {
    // All 144 cells are created empty before parsing, because parseForsyth only fills squares that
    // hold a piece.
    cells = new Cell[12][12];

    piecesData = new PiecesData();

    interactive = true;
    positions[0] = new HashSet(17);
    positions[1] = new HashSet(17);

    piecesOnBoard[0] = 0;
    piecesOnBoard[1] = 0;

    crownPrinces[0] = 0;
    crownPrinces[1] = 0;

    for(int j=0; j<=11; j++) {
      for(int i=0; i<=11; i++) {
        cells[i][j] = new Cell();
      }
    }
    parseForsyth(s, withFlags);
  }

  /**
   * Returns a non-interactive copy through the copy constructor; isSquareUnprotected works on such
   * a copy.
   */
  public Board replicate() {
      return new Board(this);
  }

  public PieceRepresentation getPiece(int x, int y) {
    return cells[x][y].piece();
  }

  public Cell getCell(Coordinates coords) {
     return getCell(coords.x(), coords.y());
  }

  public Cell getCell(int x, int y) {
    return cells[x][y];
  }

  /**
   * Reads the cell only to let the array bound check decide: an x or y outside 0 to 11 throws and
   * gives false, so (12,3) or (-1,0) are off the board.
   */
  public boolean onBoard(Coordinates coords) {
    try {
      int x = coords.x(),
          y = coords.y();

      tempCell = cells[x][y];
      return true;
    } catch(ArrayIndexOutOfBoundsException aioobe) {
      exc = aioobe;
      return false;
    }
  }

  /** select the piece on the given square if it belongs to the side to move */
  public boolean selectPiece(Coordinates coords, Move move) {

    PieceRepresentation pr;
    Piece p;
    Cell c;
    String abbrev;
    boolean moveColor;

    try {
        // The colour is read inside the try, so an out-of-range square returns false before
        // anything on move changes.
        moveColor = move.isBlack();

        int x = coords.x(),
            y = coords.y();

        c = cells[x][y];

    } catch(ArrayIndexOutOfBoundsException aioobe) {
      exc = aioobe;
      return false;
    }

    // An empty square or a representation without a piece gives false.
    pr = c.piece();

    if(pr != null) {
       p = pr.getPiece();

       if(p == null) {
         return false;
       }

       // Only a piece of the move's colour is selected; the abbreviation, lion flag and source are
       // written into move only on success.
       if(c.isBlack() == moveColor) {
         abbrev = p.getAbbrev();
         move.setAbbrev(abbrev);
         // The pieces Ln and +Ky are flagged as lion sources; movePiece and isLegal use this flag
         // for the lion-capture rules.
         if(abbrev.equals("Ln") | abbrev.equals("+Ky")) {
           move.setLionSource(true);
         }
         move.setSource(coords);
         return true;
       }
    } //if p != null

    return false;
  }


  /**
   * check a move to the given square and return its status
   */
  public int movePiece(Coordinates coordsOfCurrentlySelectedPiece,
                       Move move, Move lastMove, int phasesElapsed) {

    PieceRepresentation pr, tempPr = null;
    Piece tempPiece = null;
    Coordinates firstSelectedPiece = null, src;
    String abbrev = null, targetAbbrev = null;
    int moveStatus = 0;

    // While a move is pending its second stage, a click is accepted only when phasesElapsed is
    // exactly 6, which advances the stage; any other count returns status 5 with nothing changed.
    if(move.isPending()) {
      if(phasesElapsed == 6) {
         move.nextStage();
      } else {
         return 5;
      }
    }

    // The destination is set before the checks, so isLegal reads the lighting of this square.
    move.setDestination(coordsOfCurrentlySelectedPiece);

    //get coords of original square
    switch(move.squares()) {
      // A one-square move compares against its source, a two-square move against its first step;
      // any other count leaves firstSelectedPiece null.
      case 1: firstSelectedPiece = move.getSource(); break;
      case 2: firstSelectedPiece = move.getStage1();
      default:
    }

    // The identical Coordinates object coming back means the click deselected the piece, which
    // this method is not meant to receive; it is reported and status 5 is returned.
    if(coordsOfCurrentlySelectedPiece == firstSelectedPiece) {
      //piece has been de-selected
      JOptionPane.showMessageDialog(null, "Board.movePiece on a de-select\n" +
                                    "Report this to maintainer@shogi.example",
                                    "Invariant Violated",
                                    JOptionPane.ERROR_MESSAGE);

      return 5;
    } //if firstSquare

    //get name of piece to be moved
    src = move.getSource();
    // The mover is always read from the source square, because performMove has not run yet and the
    // piece still stands there through both stages.
    pr = cells[src.x()][src.y()].piece();
    abbrev = pr.getPiece().getAbbrev();
    // The abbreviation is recorded only on the first stage.
    if(move.squares() == 1) {
      move.setAbbrev(abbrev);
    }

    //get name of piece occupying destination square; null if none
    tempPr = cells[coordsOfCurrentlySelectedPiece.x()][coordsOfCurrentlySelectedPiece.y()].piece();

    if(tempPr != null) {
      tempPiece = tempPr.getPiece();
    } else {
      tempPiece = null;
    }

    // a two-square move ending on its own source square captures nothing
    boolean ignoreFriendsInStage2 = false;

    if(move.squares() == 2) {
      // Example: a lion from (5,5) steps to (5,6) and back to (5,5); the destination holds the
      // lion itself, so no capture is flagged and the same-colour check below is skipped.
      if(src.equals(coordsOfCurrentlySelectedPiece)) {
         ignoreFriendsInStage2 = true;
      }
    }

    // An occupant is a second capture while the move is pending, otherwise a first; a friendly
    // occupant still sets these flags before the move is rejected with 5.
    if(tempPiece != null & !ignoreFriendsInStage2) {
      if(move.isPending()) {
        move.setSecondCapture(true);
      } else {
        move.setFirstCapture(true);
      }

      targetAbbrev = tempPiece.getAbbrev();

      // A target of Ln or +Ky marks the move as attacking a lion, which switches on the extra
      // checks in isLegal.
      if(targetAbbrev.equals("Ln") | targetAbbrev.equals("+Ky")) {
        move.setLionTarget();
      }

      if(tempPr.isBlack() == pr.isBlack()) {
        return 5;
      }
    }

    // isLegal reads the destination's lighting, so setLighting or one of the second-step methods
    // must have lit the grid for this move first.
    if(isLegal(move, lastMove)) {
      // A lion taken by a piece that is not a lion is recorded; on the opponent's next move
      // isLegal reads this flag through lastMove.
      if(move.isLionTarget() & !move.isLionSource()) {
        move.setLionCaptured(true);
      }

      // Lighting is cleared only after isLegal has read it.
      clearLighting();

      // After a lion's first step captures, the move becomes a double capture unless the captured
      // piece is P or GB; isLegal then lets the second step take a protected lion.
      if(move.squares() == 1 & move.isAnotherMovePossible()) {
        move.setDoubleCapture(false);
        if(move.isLionSource() && move.wasFirstCaptured()) {
          if(!(targetAbbrev.equals("P") |
               targetAbbrev.equals("GB"))) {
             move.setDoubleCapture(true);
          }
        }
      }

      // Status 3 asks for a second step; otherwise pending is cleared and the move ends with 2
      // when it was one square with no follow-up, or with 4 for anything else, such as a finished
      // second step.
      if(move.isAnotherMovePossible() & !move.isPending()) {
        moveStatus = 3;
      } else {
        move.setPending(false);
        if((move.squares() == 1) & !move.isAnotherMovePossible() & !move.isPending()) {
           moveStatus = 2;
        } else {
           moveStatus = 4;
        }
      }
    } else {
      // On rejection a pending move steps back from the stage advanced above, so another square
      // can be chosen.
      if(move.isPending()) {
        move.previousStage();
      }

      moveStatus = 5;
    }

    return moveStatus;
  }


  /**
    * clear the board of all previous lighting
    */

  public void clearLighting() {
    // Every cell is reset; setLighting and isSquareUnprotected start from a cleared grid through
    // this call.
    for(int j=0; j<=11; j++) {
      for(int i=11; i>=0; i--) {
        cells[i][j].clearLighting();
      }
    }
  }

  /**
    * light the squares the piece on the given square can reach
    */
  public void setLighting(Coordinates coords) {
    Piece p;
    PieceRepresentation pr;

    int range;
    Coordinates loopedCoords;
    Cell c, tempCell;

    // Earlier lighting is wiped first, so only this piece's reach is shown afterwards.
    clearLighting();

    c = cells[coords.x()][coords.y()];

    pr = c.piece();

    if(pr != null) {
      p = pr.getPiece();

      if(p == null) {
        throw new IllegalStateException("Board.setLighting(Coordinates) called " +
                  "without a piece");
      }

      // Each of the eight directions is tried for a ranged slide, a two-square jump and a two-step
      // line of single steps, as the piece's data allows; inc also receives the piece's colour.
      for(int i = 0; i <= 7; i++) {
        range = p.getRange(i);
        loopedCoords = coords.replicate();

        try {
          // The slide throws ArrayIndexOutOfBoundsException on purpose at a blocker, and leaving
          // the grid throws the same exception, so both end this direction. Example: with range 2
          // and an empty path, two squares are lit 1; with an enemy on the first square, that
          // square is lit 5 and the slide stops.
          while(range > 0) {
            loopedCoords.inc(i, 1, c.isBlack());
            tempCell = cells[loopedCoords.x()][loopedCoords.y()];
            // A square holding a piece of the mover's own colour stops the slide without being
            // lit.
            if(tempCell.piece() != null & tempCell.isBlack() == c.isBlack()) {
              throw new ArrayIndexOutOfBoundsException(); //blocked by own piece
            }

            if(tempCell.piece() != null) { //must capture occupant piece
              tempCell.setLighting(5);
              throw new ArrayIndexOutOfBoundsException(); //stops at the capture
            } else {
              tempCell.setLighting(1);
            }

            range--;
          } // as many squares in this direction as the range allows
        } catch(ArrayIndexOutOfBoundsException aioobe) {
          exc = aioobe;
        }

        // jump of two squares in this direction
        if(p.getJump(i)) {
          try {
            loopedCoords = coords.replicate();
            loopedCoords.inc(i, 2, c.isBlack());

            tempCell = cells[loopedCoords.x()][loopedCoords.y()];
            if(tempCell.piece() != null & tempCell.isBlack() == c.isBlack()) {
              // can't land on own piece
            } else {
              if(tempCell.piece() == null) {
                tempCell.setLighting(2);
              } else {
                tempCell.setLighting(6);
              }
            }
          } catch(ArrayIndexOutOfBoundsException aioobe) {
            exc = aioobe;
          }
        } //if getJump

        // Two single steps along direction i, lit 3 or 7 on the first and 4 or 8 on the second;
        // unlike the slide, a piece on the first square doesn't stop the second, and own pieces
        // are just left unlit.
        if(p.getLion(i)) {
          loopedCoords = coords.replicate();

          try {
          for(int m=0; m<=1; m++) {
            int emptyJumpStep, capturingJumpStep;

            if(m == 1) { //second step along line
              emptyJumpStep = 4;
              capturingJumpStep = 8;
            } else {
              emptyJumpStep = 3;
              capturingJumpStep = 7;
            }

              loopedCoords.inc(i, 1, c.isBlack());

            tempCell = cells[loopedCoords.x()][loopedCoords.y()];

            if(tempCell.piece() != null & tempCell.isBlack() == c.isBlack()) {
              // can't land on own piece
            } else  {
              if(tempCell.piece() == null) {
                tempCell.setLighting(emptyJumpStep);
              } else {
                tempCell.setLighting(capturingJumpStep);
              }
            }
          } // for m
          } catch(ArrayIndexOutOfBoundsException aioobe) {
            exc = aioobe;
          }
        } //if getLion
      } //for direction

      // lightLion writes after the loops above, so it can relight squares they already set.
      if(p.getLionPower()) {
        lightLion(coords.x(), coords.y());
      } // if p.getLionPower()
    } else {
      throw new IllegalStateException("Board.setLighting(Coordinates)" +
                                      " called without a piece");
    }
  }


  /**
   * Called by Board.setLighting()
   */

  public void lightLion(int x, int y) {
    Cell c, tempCell;

    c = cells[x][y];

    // Scans the 5 by 5 block around (x,y): the centre gets 0, the eight adjacent squares 3 if
    // empty or 7 if enemy, and the sixteen two squares away 4 or 8; own pieces keep their
    // lighting. Each square is read in its own try, so for a piece at (0,0) the off-grid squares
    // are skipped one by one and the on-grid ones are still lit.
    for(int j=y-2; j<=y+2; j++) { // verti
      for(int i=x-2; i<=x+2; i++) { // hori
        if(j == y & i == x) {
          c.setLighting(0);
        } else if( (Math.abs(j-y) < 2) & (Math.abs(i-x) < 2) ) {
          try {
            tempCell = cells[i][j];
            if(tempCell.piece() == null) {
              tempCell.setLighting(3);
            } else {
              if(tempCell.isBlack() != c.isBlack()) {
                tempCell.setLighting(7);
              }
            }
          } catch(ArrayIndexOutOfBoundsException aioobe) {
            exc = aioobe;
          }
        } else {
          try {
            tempCell = cells[i][j];
            if(tempCell.piece() == null) {
              tempCell.setLighting(4);
            } else {
              if(tempCell.isBlack() != c.isBlack()) {
               tempCell.setLighting(8);
              }
            }
          } catch(ArrayIndexOutOfBoundsException aioobe) {
            exc = aioobe;
          }
        }
      }
    }
  }


  /**
    * light every piece that can reach propertyCoords; with nonInfluencing set,
    * only pieces of propertyIsBlack's colour are considered and ranged moves
    * are blocked by occupied squares
    */
  public void setInfluence(Coordinates propertyCoords, boolean nonInfluencing,
                           boolean propertyIsBlack, boolean influencingPieceIsBlack) {
    Piece p;

    int range;

    Cell c, tempCell = null;

    // Every piece except one on the target square is tested; a match lights the influencing
    // piece's own cell, not the target square.
    for(int j = 0; j <= 11; j++) {
      for(int i = 11; i >= 0; i--) {

        if(j == propertyCoords.y() & i == propertyCoords.x()) {
          // the target square itself is skipped
        } else {
          c = cells[i][j];

          PieceRepresentation pr = c.piece();

          if(pr != null) {
            p = pr.getPiece();
          } else {
            continue;
          }

          // With nonInfluencing false, every piece counts and slides are never blocked; with it
          // true, only pieces whose colour equals propertyIsBlack count and slides stop at
          // occupied squares.
          if(!nonInfluencing | c.isBlack() == propertyIsBlack) {

            for(int m = 0; m <= 7; m++) {

              range = p.getRange(m);

              Coordinates loopedCoords = new Coordinates(new Point(i, j));

              try {
                while(range > 0) {
                  loopedCoords.inc(m, 1, c.isBlack());
                  tempCell = cells[loopedCoords.x()][loopedCoords.y()];

                  // The target is tested before blockage, so a piece standing on the target never
                  // hides it; the code is 5 when the piece's colour equals
                  // influencingPieceIsBlack, else 1.
                  if(loopedCoords.equals(propertyCoords)) { //can capture using m
                    if(influencingPieceIsBlack == c.isBlack()) {
                      c.setLighting(5);
                    } else {
                      c.setLighting(1);
                    }
                    throw new ArrayIndexOutOfBoundsException();
                  } else {
                    if(nonInfluencing) {
                      if(tempCell.piece() != null) {
                        throw new ArrayIndexOutOfBoundsException(); //blocked
                      }
                    }
                  }
                  range--;
                } //while still more in direction m
              } catch(ArrayIndexOutOfBoundsException aioobe) {
                exc = aioobe;
              }

              // The jump and the single-step tests below look at no squares in between in either
              // mode; jumps light 6 or 2.
              if(p.getJump(m)) {
                try {
                  Coordinates jc = new Coordinates(new Point(i, j));

                  jc.inc(m, 2, c.isBlack());

                  tempCell = cells[jc.x()][jc.y()];

                  if(jc.equals(propertyCoords)) {
                    if(influencingPieceIsBlack == c.isBlack()) {
                      c.setLighting(6);
                    } else {
                      c.setLighting(2);
                    }
                    throw new ArrayIndexOutOfBoundsException();
                  }
                } catch(ArrayIndexOutOfBoundsException aioobe) {
                  exc = aioobe; //jump extends off board
                }
              } //if getJump

              // k = 0 gives the pair 7 or 3 for the first step, and k = 1 gives 8 or 4 for the
              // second; the first member of each pair is used when the piece's colour equals
              // influencingPieceIsBlack.
              if(p.getLion(m)) {
                Coordinates loopedCoords2 = new Coordinates(new Point(i, j));

                try {
                 for(int k=0; k<=1; k++) {
                    int emptyJumpStep, capturingJumpStep;
                    if(k == 1) {
                      emptyJumpStep = 4;
                      capturingJumpStep = 8;
                    } else {
                      emptyJumpStep = 3;
                      capturingJumpStep = 7;
                    }

                    loopedCoords2.inc(m, 1, c.isBlack());

                    tempCell = cells[loopedCoords2.x()][loopedCoords2.y()];

                    if(loopedCoords2.equals(propertyCoords)) {
                      if(influencingPieceIsBlack == c.isBlack()) {
                        c.setLighting(capturingJumpStep);
                      } else {
                        c.setLighting(emptyJumpStep);
                      }
                    } //if .equals
                  } //for k
                } catch(ArrayIndexOutOfBoundsException aioobe) {
                  exc = aioobe;
                }
              } //if getLion
            } //for direction

            // With lion power, a target one square away lights 7 or 3 and one two squares away
            // lights 8 or 4, chosen by colour as above; the cell read before the comparison makes
            // off-grid squares throw and be skipped.
            if(p.getLionPower()) {
             for(int j2=j-2; j2<=j+2; j2++) { // verti
                for(int i2=i-2; i2<=i+2; i2++) { // hori
                  Coordinates lionSquares = new Coordinates(new Point(i2, j2));

                  if(j2 == j & i2 == i) {
                    // the piece's own square
                  } else if( (Math.abs(j2-j) < 2) & (Math.abs(i2-i) < 2) ) {

                    try {
                      tempCell = cells[i2][j2];
                      if(propertyCoords.equals(lionSquares)) {
                        if(influencingPieceIsBlack == c.isBlack()) {
                          c.setLighting(7);
                        } else {
                          c.setLighting(3);
                        } //if/else
                      } //if same square
                    } catch(ArrayIndexOutOfBoundsException aioobe) {
                      exc = aioobe;
                    }

                  } else {
                    try {
                      tempCell = cells[i2][j2];
                      if(propertyCoords.equals(lionSquares)) {
                        if(influencingPieceIsBlack == c.isBlack()) {
                          c.setLighting(8);
                        } else {
                          c.setLighting(4);
                        } //if/else
                      } //if same square
                    } catch(ArrayIndexOutOfBoundsException aioobe) {
                      exc = aioobe;
                    }
                  } //if - else

                } // for i2
              } // for j2
            } // if getLionPower()
          } // if colour filter
        } // if not the target square
      } //for i
    } //for j
  }

  public boolean isInteractive() {
    return interactive;
  }


  /** check the destination lighting and the lion capture rules */
  public boolean isLegal(Move move, Move lastMove) {

    Coordinates source;
    Coordinates dest = move.getDestination();

    // Reset first, so a flag left by an earlier check can't carry over to this one.
    move.setAnotherMovePossible(false);

    int lighting = cells[dest.x()][dest.y()].getLighting();

    // A first step landing on a 3 or 7 square leaves room for a second step; during the pending
    // stage no further step is offered.
    if(lighting == 3 & !move.isPending()) {
      move.setAnotherMovePossible(true);
    }

    if(lighting == 7 & !move.isPending()) {
      move.setAnotherMovePossible(true);
    }

    // 0 marks an unlit square and 9 is rejected as well.
    if(lighting == 0| lighting == 9) {

      return false;
    }

    // The lion rules apply only when movePiece found Ln or +Ky on the destination.
    if(move.isLionTarget()) {

      if(move.isLionSource()) {
        // a lion capturing a lion

        if(move.squares() < 2) {
          // A lion one square away (lighting 7) may always be taken; one two squares away (8) only
          // if no piece of the other colour reaches it.
          if(lighting == 7) {
            return true;
          }

          if(lighting != 8) {
            JOptionPane.showMessageDialog(null, "Should be a Lion B Capture",
                                          "Invariant Violation",
                                          JOptionPane.WARNING_MESSAGE);
          }

          // test protection with the moving lion lifted off its square
          source = move.getSource();
          // The moving lion is lifted so it neither blocks a slide nor sits in the way during the
          // test, and it is put back before the result is returned.
          Cell sc = cells[source.x()][source.y()];
          PieceRepresentation oldSourcePiece = sc.piece();
          sc.reset();
          boolean unprotected = isSquareUnprotected(dest, !move.isBlack(),
                                                    !move.isBlack());
          sc.set(oldSourcePiece);
          if(!unprotected & move.isInteractive()) {
            JOptionPane.showMessageDialog(null, "Illegal move - Lion is protected",
                                          "Illegal Move",
                                          JOptionPane.WARNING_MESSAGE);
          }
          return unprotected;
        } //if squares < 2
        else {
          // In the second stage a double capture, set in movePiece when the first step took a
          // piece other than P or GB, makes taking the lion legal whatever protects it.
          if(move.isDoubleCapture()) {
            return true;
          }

          source = move.getSource();
          Cell sc = cells[source.x()][source.y()];
          PieceRepresentation oldSourcePiece = sc.piece();
          sc.reset();
          boolean unprotected = isSquareUnprotected(dest, !move.isBlack(),
                                                    !move.isBlack());
          sc.set(oldSourcePiece);
          if(!unprotected & move.isInteractive()) {
            JOptionPane.showMessageDialog(null, "Illegal second move -" +
                                          " Lion is protected and not a " +
                                          "Double Capture",
                                          "Illegal Move",
                                          JOptionPane.WARNING_MESSAGE);
          }

          return unprotected;
        } //if/else squares < 2
      } else {
        // A lion may not be taken by a non-lion right after the opponent took one with a non-lion;
        // lastMove's flag is set in movePiece.
        if(lastMove.wasLionCaptured()) {
          if(move.isInteractive()) {
            JOptionPane.showMessageDialog(null, "Illegal move - " +
                                          "Lion was captured last move",
                                          "Illegal Move",
                                          JOptionPane.WARNING_MESSAGE);
          }
          return false;
        }
      } // if/else (move.isLionSource())
    } // if (move.isLionTarget())
    return true;
  } //isLegal method


  /** true if no piece of the given colour can reach the square, checked on a
    * copy of the board with that square emptied
    */
  public boolean isSquareUnprotected(Coordinates coords, boolean filterChoiceIsBlack,
                                     boolean influencingPieceIsBlack) {
    // Works on a copy, so the emptied square and the lighting written by setInfluence never touch
    // this board.
    Board b = replicate();

    boolean reached = false;

    b.cells[coords.x()][coords.y()].reset();

    b.clearLighting();

    // nonInfluencing is true here, so only pieces of filterChoiceIsBlack's colour count and slides
    // stop at any occupied square.
    b.setInfluence(coords, true, filterChoiceIsBlack, influencingPieceIsBlack);

    for(int j=0; j<=11; j++) {
      for(int i=11; i>=0; i--) {
        // Any nonzero lighting means some piece reaches the square. influencingPieceIsBlack only
        // picks which code is written (5 or 1, 6 or 2, and so on), never the answer.
        if(!reached & b.cells[i][j].getLighting() != 0) {
          reached = true;
        }
      }
    }

    // Example: if a single black piece's slide reaches coords with the filter set to black, its
    // cell is lit 5 or 1 and the method returns false.
    return !reached;
  }


  /**
   * The sum is an int and is cast back to the byte element; index 1 is black and 0 white, as in
   * every counter here.
   */
  public void incrementCrownPrinces(boolean black) {
    crownPrinces[black ? 1 : 0] =
    (byte) (crownPrinces[black ? 1 : 0] + 1);
  }


  public void decrementCrownPrinces(boolean black) {
    crownPrinces[black ? 1 : 0] =
    (byte) (crownPrinces[black ? 1 : 0] - 1);
  }


  /**
   * Call while the captured representation is still known: it lowers the crown-prince count if the
   * piece is one, and always the piece count for its colour.
   */
  public void adjustCPsAfterCapture(PieceRepresentation capturedPR) {
    Piece p;

    p = capturedPR.getPiece();

    boolean black = capturedPR.isBlack();

    if(p.isCrownPrince()) {
       decrementCrownPrinces(black);
    }

    decrementPiecesOnBoard(black);
  }


  /**
   * Mirror of adjustCPsAfterCapture, raising both counts for a piece put back on the board.
   */
  public void adjustCPsAfterRestoration(PieceRepresentation restoredPR) {
    Piece p;

    p = restoredPR.getPiece();

    boolean black = restoredPR.isBlack();

    if(p.isCrownPrince()) {
      incrementCrownPrinces(black);
    }

    incrementPiecesOnBoard(black);
  }


  /**
   * Only the crown-prince count changes because the piece stays on the board; performMove calls
   * this after promote(), so the promoted form is tested.
   */
  public void adjustCPsAfterPromotion(PieceRepresentation pr) {
    Piece p;

    p = pr.getPiece();

    boolean black = pr.isBlack();

    if(p.isCrownPrince()) {
      incrementCrownPrinces(black);
    }
  }


  /**
   * Mirror of adjustCPsAfterPromotion: it lowers the crown-prince count if the given
   * representation's piece is a crown prince.
   */
  public void adjustCPsBeforeDemotion(PieceRepresentation pr) {
    Piece p;

    p = pr.getPiece();

    boolean black = pr.isBlack();

    if(p.isCrownPrince()) {
      decrementCrownPrinces(black);
    }
  }


  public void incrementPiecesOnBoard(boolean black) {
    piecesOnBoard[black ? 1 : 0] = (byte) (piecesOnBoard[black ? 1 : 0] + 1);
  }



  public void decrementPiecesOnBoard(boolean black) {
    piecesOnBoard[black ? 1 : 0] = (byte) (piecesOnBoard[black ? 1 : 0] - 1);
  }


  /** light the possible second steps of a horned falcon, one square either
    * side of its first step along the column
    */
  public void hornedFalcon(Move move) {
    Cell face;
    Coordinates prev = move.getStage1();
    Coordinates src = move.getSource();
    int srcY = src.y();

    // Cleared first; this method only lights squares and never sets it again.
    move.setAnotherMovePossible(false);

    // The square one row above the first step is lit only if prev.y() is at most 10, so y + 1
    // stays inside the grid.
    if((prev.x() < 0) | (prev.x() > 11) | (prev.y() < 0) | (prev.y() > 10)) {
      ; // next square is off the board
    } else {
      // An empty square is lit 3 only after a first capture or when it is the source square, where
      // the falcon still stands. An enemy piece is lit 7 only after a first capture.
      face = cells[prev.x()][prev.y()+1];
      // Example: a piece at (4,6) steps to (4,5) without capturing; (4,6) is the source and gets
      // 3, letting it step back, while an empty (4,4) gets 0.
      if(face.piece() == null | srcY == (prev.y()+1)) {
        if(move.wasFirstCaptured()) {
          face.setLighting(3);
        } else {
          if(srcY == (prev.y()+1)) {
             face.setLighting(3);
          } else {
            face.setLighting(0);
          }
        }
      } else {
        if(face.isBlack() == move.isBlack()) {
          face.setLighting(0);
        } else {
          if(move.wasFirstCaptured()) {
            face.setLighting(7);
          } else {
            face.setLighting(0);
          }
        }
      }
    }

    // Same rules for the square one row below; prev.y() must be at least 1.
    if((prev.x() < 0) | (prev.x() > 11) | (prev.y() < 1) | (prev.y() > 11)) {
      ; // previous square is off the board
    } else {
      face = cells[prev.x()][prev.y()-1];
      if(face.piece() == null | srcY == (prev.y()-1)) {
        if(move.wasFirstCaptured()) {
          face.setLighting(3);
        } else {
          if(srcY == (prev.y()-1)) {
             face.setLighting(3);
          } else {
            face.setLighting(0);
          }
        }
      } else {
        if(face.isBlack() == move.isBlack()) {
          face.setLighting(0);
        } else {
          if(move.wasFirstCaptured()) {
            face.setLighting(7);
          } else {
            face.setLighting(0);
          }
        }
      }
    }
  }


  /** light the possible second steps of a soaring eagle along the diagonal of
    * its first step
    */
  public void soaringEagle(Move move) {
    Cell face1;
    int x,
        y;

    move.setAnotherMovePossible(false);

    Coordinates prev = move.getStage1();
    Coordinates src = move.getSource();

    int prevX = prev.x(), prevY = prev.y(),
        srcX = src.x(), srcY = src.y();
    // square beyond the first step, away from the source
    if(srcX > prevX) {
      // Example: source (5,5) and first step (4,4) give srcX > prevX and srcY > prevY, so the
      // square beyond is (3,3) and, below, the square back is (5,5).
      if(srcY > prevY) {
        x = prevX-1;
        y = prevY-1;
      } else {
        x = prevX-1;
        y = prevY+1;
      }
    } else {
      if(srcY > prevY) {
        x = prevX+1;
        y = prevY-1;
      } else {
        x = prevX+1;
        y = prevY+1;
      }
    }

    // A square beyond the grid edge is skipped.
    if((x < 0) | (x > 11) | (y < 0) | (y > 11)) {
      ;
    } else {
      face1 = cells[x][y];
      // The square beyond gets 3 if empty or 7 if enemy only after a first capture; otherwise it
      // gets 0.
      if(face1.piece() == null) {
        if(move.wasFirstCaptured()) {
          face1.setLighting(3);
        } else {
          face1.setLighting(0);
        }
      } else if(face1.isBlack() == move.isBlack()) {
          face1.setLighting(0);
        } else {
           if(move.wasFirstCaptured()) {
              face1.setLighting(7);
           } else {
              face1.setLighting(0);
           }
        }
    }

    // square back towards the source
    if(srcX > prevX) {
      if(srcY > prevY) {
        x = prevX+1;
        y = prevY+1;
      } else {
        x = prevX+1;
        y = prevY-1;
      }
    } else {
      if(srcY > prevY) {
        x = prevX-1;
        y = prevY+1;
      } else {
        x = prevX-1;
        y = prevY-1;
      }
    }

    if((x < 0) | (x > 11) | (y < 0) | (y > 11)) {
      ;
    } else {
      // The square back is lit 3 without looking at its contents; after a one-square diagonal
      // first step it is the source square holding the mover.
      cells[x][y].setLighting(3);
    }
  }


  /** light the possible second steps of a lion around its first step */
  public void lionMove2(Move move) {
    Cell neighbourCell;
    Coordinates prev, src;

    prev = move.getStage1();
    src = move.getSource();

    move.setAnotherMovePossible(false);

    int prevX = prev.x(), prevY = prev.y(),
        srcX = src.x(), srcY = src.y();

    // Visits the eight neighbours of the first step, skipping rows and columns off the grid.
    for(int j=prevY-1; j<=prevY+1; j++) {
      if((j < 0) | (j > 11)) {
        continue;
      }
      for(int i=prevX-1; i<=prevX+1; i++) {
        if(i == prevX & j == prevY) {
          continue;
        } else if((i < 0) | (i > 11)) {
          continue;
        }

        neighbourCell = cells[i][j];

        // The source square still holds the lion, and is treated as empty.
        if(neighbourCell.piece() == null | (i == srcX & j == srcY)) {
          // Example: a lion from (5,5) steps to (5,6) without capturing; only (5,5) is lit, as 3,
          // so the sole second step is back to the start.
          if(move.wasFirstCaptured()) {
            neighbourCell.setLighting(3);
          } else {
            if(i == srcX & j == srcY) {
              neighbourCell.setLighting(3);
            } else {
              neighbourCell.setLighting(0);
            }
          }
        } else {
          if(neighbourCell.isBlack() == move.isBlack()) {
            neighbourCell.setLighting(0);
          } else {
            if(move.wasFirstCaptured()) {
              neighbourCell.setLighting(7);
            } else {
              neighbourCell.setLighting(0);
            }
          }
        }
      }
    }
  }



  /**
   * Short form: no line breaks and no flags, as used for the repetition sets.
   */
  public String forsyth() {
      return forsyth(false, false);
  }

  public String forsyth(boolean lineBreak) {
    return forsyth(lineBreak, false);
  }

  /**
   * Every row ends with t, so with the leading '/' a full board has 13 slashes. Example rows: two
   * empty squares, black Ln and nine empty squares give '2,ln,9/', and an empty row gives '12/'.
   */
  public String forsyth(boolean lineBreak, boolean writeFlags) {
    int emptySquares;
    PieceRepresentation pr;
    boolean beenPieceInRow; //a comma is needed before the next entry
    String s = "/", t;

    if(lineBreak) {
      t = "/"+System.getProperty("line.separator");
    } else {
      t = "/";
    }

    for(int j=0; j<=11; j++) {
      emptySquares = 0;
      beenPieceInRow = false;
      for(int i=11; i>=0; i--) {
        pr = cells[i][j].piece();
        if(pr == null) {
          emptySquares++;
          // A run of empty squares is written only at the row's end or just before the next piece.
          if(i == 0) {

            if(beenPieceInRow) {
              s = s + ",";
            }
            s = s + new Integer(emptySquares).toString();
            s = s + t;
          }
        } else {
          String piece;
          if(pr.isBlack()) {
            piece = (pr.getAbbrev()).toLowerCase();
          } else {
            piece = (pr.getAbbrev()).toUpperCase();
          }

          boolean writePieceFlags = false;

          // promoted pieces, kings, lions and free kings carry no flags
          if(writeFlags) {
            writePieceFlags = true;
            if(piece.startsWith("+")) {
              writePieceFlags = false;
            } else if(piece.equalsIgnoreCase("K")) {
              writePieceFlags = false;
            } else if(piece.equalsIgnoreCase("LN")) {
              writePieceFlags = false;
            } else if(piece.equalsIgnoreCase("FK")) {
              writePieceFlags = false;
            }
          }

          // The flags are two digits, delayed then OK, each 0 or 1, and parseForsyth reads them in
          // the same order; a white P that is delayed but not OK becomes 'P10'.
          if(writePieceFlags) {
            String delayed = (new Integer(pr.wasDelayed()? 1 : 0))
                              .toString(),
                   ok = (new Integer(pr.isOK()? 1 : 0)).toString();

            piece = piece + delayed + ok;
          }

          if(beenPieceInRow) {
            s = s + ",";
          }

          if(emptySquares > 0) {
            s = s + (new Integer(emptySquares)).toString() + ",";
            emptySquares = 0;
          }
          beenPieceInRow = true;
          s = s + piece;
            if(i == 0) {
              s = s + t;
            }
        } // if/else (pr == null)
      } // for i
    } // for j
    return s;
  } //forsyth() method


  /** true if the first piece of the colour other than K or +DE is a G */
  public boolean onlyPieceIsGold(boolean filterChoiceIsBlack) {
    String abbrev;

    PieceRepresentation pr;

    // Scans rows from y = 0 and x from 11 down, deciding on the first qualifying piece; a colour
    // with nothing besides K and +DE gives false.
    for(int j=0; j<=11; j++) {
      for(int i=11; i>=0; i--) {
        pr = cells[i][j].piece();
        if(pr != null) {
          if(pr.isBlack() == filterChoiceIsBlack) {
            abbrev = pr.getAbbrev();
            if(!(abbrev.equals("K") | (abbrev.equals("+DE")))) {
              if(abbrev.equals("G")) {
                return true;
              } else {
                return false;
              }
            }
          } // if pr is this colour
        } // if pr != null
      } // for i
    } // for j

    return false;
  }


  /**
   * HashSet.add returns false when this Forsyth string is already recorded for the colour, so a
   * repeated position shows as false; performMove passes this result on. Flags are left out of the
   * string, so positions that differ only in flags count as the same.
   */
  public boolean addPosition(boolean black) {
    return positions[black ? 1 : 0].add(forsyth());
  }


  /**
   * Removes the string for the board as it stands now, so it has to run before the board is
   * changed back; backOutMove calls it first.
   */
  public void restorePosition(boolean black) {
    positions[black ? 1 : 0].remove(forsyth());
  }


  public void clear(Coordinates oldSquare) {
    // Only the counts of the piece the square held are lowered.
    PieceRepresentation pr = getPiece(oldSquare.x(), oldSquare.y());
    if(pr != null) {
      adjustCPsAfterCapture(pr);
    }
    // The cell is emptied after its counts are lowered, since the representation is read from it.
    cells[oldSquare.x()][oldSquare.y()].reset();
  }


  /**
   * Empties every cell without touching the piece or crown-prince counts.
   */
  public void clear() {
    for(int y=0; y<=11; y++) {
      for(int x=0; x<=11; x++) {
        cells[x][y].reset();
      }
    }
  }


  /**
   * Places pr without updating any counts.
   */
  public void set(Coordinates newSquare, PieceRepresentation pr) {
    cells[newSquare.x()][newSquare.y()].set(pr);
  }


  public PiecesData getPieces() {
    return piecesData;
  }


  public int getCrownPrinces(boolean black) {
    return crownPrinces[black ? 1 : 0];
  }


  public int getPiecesOnBoard(boolean black) {
    return piecesOnBoard[black ? 1 : 0];
  }


  public boolean performMove(Move move, TwoTargets targets) {

      Cell sourceCell;
      PieceRepresentation sourcePR;

      Coordinates prev;
      Cell c;
      PieceRepresentation pr;

      Coordinates src;

      byte squares = move.squares();

      // When wasPassOrIgui() holds, the mover stays on its source and only a piece captured on the
      // first-step square is removed.
      if(move.wasPassOrIgui()) {
        if(move.wasFirstCaptured()) {
          prev = move.getStage1();
          c = cells[prev.x()][prev.y()];
          pr = c.piece();

          targets.setTarget(pr);
          adjustCPsAfterCapture(pr);

          c.reset();

          // The result is addPosition's: false on a repeated position.
          return addPosition(move.isBlack());
        } else {
          return addPosition(move.isBlack());
        }
      } //if wasPassOrIgui

      src = move.getSource();
      sourceCell = cells[src.x()][src.y()];
      sourcePR = sourceCell.piece();

      // TwoTargets receives the mover and up to two captured representations, which the caller can
      // hand back to backOutMove.
      targets.setSource(sourcePR);

      prev = move.getStage1();
      c = cells[prev.x()][prev.y()];
      pr = c.piece();

      // A first capture removes the occupant and lowers its counts before the mover lands.
      if(move.wasFirstCaptured()) {
        targets.setTarget(pr);
        adjustCPsAfterCapture(pr);
        c.reset();
      }

      // On a two-square move the mover lands on stage 2, and set() replaces any captured occupant
      // there after its counts are lowered.
      if(squares == 2) {
        Coordinates finalSquare = move.getStage2();

        Cell c2;

        PieceRepresentation capturedPR;

        c2 = cells[finalSquare.x()][finalSquare.y()];
        capturedPR = c2.piece();

        if(move.wasSecondCaptured()) {
          targets.setTarget2(capturedPR);
          adjustCPsAfterCapture(capturedPR);
        }

        c2.set(sourcePR);
      } else {
        // Promotion applies only on a one-square move; promote() uses the piece map, and the
        // crown-prince count is raised afterwards.
        if(move.wasPromoted()) {
          sourcePR.promote(piecesData.accessPieces());
          adjustCPsAfterPromotion(sourcePR);
        }

        c.set(sourcePR);
      }

      sourceCell.reset();

        // The OK and delayed flags are only ever set to true here, never cleared.
        if(move.isOK()) {
          sourcePR.setOK(true);
        }

      if(move.wasDelayed()) {
        sourcePR.setDelayed(true);
      }

      return addPosition(move.isBlack());
    }


  public void backOutMove(Move move, PieceRepresentation oldSourcePR,
                          PieceRepresentation oldCapturedPR1,
                          PieceRepresentation oldCapturedPR2) {
    Coordinates prev;

    Coordinates src;

    Cell c, finalC, tempCell;

    // Removed first, while the board still shows the position performMove recorded, so forsyth()
    // produces the same string.
    restorePosition(move.isBlack());

    byte squares = move.squares();

    if(move.wasPassOrIgui()) {
      if(move.wasFirstCaptured()) {
        prev = move.getStage1();
        c = cells[prev.x()][prev.y()];
        // A pass that captured gets its captured piece back on the first-step square, with its
        // counts raised.
        adjustCPsAfterRestoration(oldCapturedPR1);
        c.set(oldCapturedPR1);
      }

      return;
    } // if was pass

    prev = move.getStage1();
    c = cells[prev.x()][prev.y()];

    // A promoted move only lowers the crown-prince count here; otherwise the stage-2 square of a
    // two-square move gets back its captured piece or is emptied. performMove promotes only on
    // one-square moves, so the two branches match.
    if(move.wasPromoted()) {
      adjustCPsBeforeDemotion(oldSourcePR);
    } else {
      if(squares == 2) {
        finalC = cells[move.getStage2().x()][move.getStage2().y()];

        if(move.wasSecondCaptured()) {
          adjustCPsAfterRestoration(oldCapturedPR2);
          finalC.set(oldCapturedPR2);
        } else {
          finalC.reset();
        }
      }
    }

    // The first-step square gets back its captured piece or is emptied; on a one-square move this
    // removes the mover.
    if(move.wasFirstCaptured()) {
      adjustCPsAfterRestoration(oldCapturedPR1);
      c.set(oldCapturedPR1);
    } else {
      c.reset();
    }

    src = move.getSource();

    tempCell = cells[src.x()][src.y()];

    // The saved representation goes back on the source square last, after the other squares are
    // restored.
    tempCell.set(oldSourcePR);
  }

  /**
   * read a position written by forsyth(); with withFlags set, pieces carry
   * the delayed and OK flags as two trailing digits
   */
  public void parseForsyth(String theString, boolean withFlags) {
    String s = theString;
    int a;
    boolean stringIsEmpty = false, firstRun = true;
    char c;

    int x = 0,
        y = -1; // the leading '/' moves to row 0

    boolean hasFlags, ok, delayed;

    // Runs until the twelfth row's closing '/' raises y to 12; stringIsEmpty takes effect only at
    // the top of the next pass.
    while(true) {
      if(firstRun) {
        firstRun = false;
      } else if(stringIsEmpty) {
        break;
      }

      c = s.charAt(0);

      if(c == '/') { // new row
        y++;
        if(y == 12) {
          stringIsEmpty = true;
        } else {
          // Each row starts at x = 11, the order forsyth() writes.
          x = 11;
          s = s.substring(1);
        }
        continue;
      }

      // Counts of one or two digits move x to the left. The two-digit test reads charAt(1), which
      // exists because every row ends with '/'. Example: '12/' takes x from 11 to -1 before the
      // slash.
      if(Character.isDigit(c)) { //count of empty squares (e.g., "2")
        if(Character.isDigit(s.charAt(1))) {
          a = (new Integer(s.substring(0, 2))).intValue();
          s = s.substring(2);
        } else {
          a = (new Integer(s.substring(0, 1))).intValue();
          s = s.substring(1);
        }
        // skip the empty squares
        x = x - a;
        continue;
      }

      if(c == ',') {
        s = s.substring(1);
        continue;
      }

      // A piece token runs up to the next ',' or '/', whichever comes first.
      int pos1 = s.indexOf(",");

      if(pos1 == -1) {
        a = s.indexOf("/");
      } else {
        a = Math.min(pos1, s.indexOf("/"));
      }

      String tempString = s.substring(0, a);
      s = s.substring(a);

      hasFlags = false;

      // With flags, every piece except those starting '+' and K, LN or FK must carry the two
      // flag digits, matching forsyth(lineBreak, true).
      if(withFlags) {
          // The exempt pieces match those forsyth() writes without flags.
          hasFlags = true;

          if((tempString.charAt(0)) == '+') {
          hasFlags = false;
        } else if(tempString.equalsIgnoreCase("K")) {
          hasFlags = false;
        } else if(tempString.equalsIgnoreCase("LN")) {
          hasFlags = false;
        } else if(tempString.equalsIgnoreCase("FK")) {
          hasFlags = false;
        }
      }

      ok = false;
      delayed = false;

      // The last digit is OK and the one before it is delayed; 'p10' gives a black p that is
      // delayed and not OK.
      if(hasFlags) {
        ok = (tempString.charAt(tempString.length()-1) == '1')
                       ? true : false;
        delayed = (tempString.charAt(tempString.length()-2) == '1') ? true : false;

        tempString = tempString.substring(0, tempString.length()-2);
      }

      // lower case marks a black piece
      boolean abbrevLC = tempString.equals(tempString.toLowerCase());

      // Piece.getName maps the abbreviation to the key of the piece map, whereas the file
      // constructor uses the token text itself as the key.
      String name = Piece.getName(tempString);

      Piece piece = (Piece) piecesData.accessPieces().get(name);
      PieceRepresentation pr = new PieceRepresentation(piece, abbrevLC);

      pr.setOK(ok);
      pr.setDelayed(delayed);

      cells[x][y].set(pr);

      // The counts are raised directly rather than through incrementPiecesOnBoard, with the same
      // effect.
      piecesOnBoard[abbrevLC ? 1 : 0]++;

      if(piece.isCrownPrince()) {
        crownPrinces[abbrevLC ? 1 : 0]++;
      }

      x--;

    } // while(true)
  }
}
