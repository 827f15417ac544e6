/*
 * Builds the list of candidate moves for the side that did not make previousMove. It scans every
 * square of the 12 by 12 board for that side's pieces. For each one it lights the board from the
 * source and tries every lit square. Each legal try goes through generateNextMove and is stored as
 * a GeneratedMove, with a score of 0 or -1000000, at the front or back of listOfMoves. Capturing
 * moves that can go on are extended by trying eight one-step second stages, checked by
 * generateHornedFalcon, generateSoaringEagle or generateLion. Callers construct, call generate()
 * once, then read getMoves(); the list is created only in the constructor, so a second generate()
 * appends to it.
 */
import java.awt.Point;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
* Generator.java - create LinkedList of possible moves in a given position.
*/

public class Generator  {


  /**
   * Board whose cells, lighting and legality checks every generation step reads; generateLion
   * briefly changes one cell and restores it.
   */
  private Board homeBoard = null;
  /**
   * Move just played; it fixes the colour to move and is the template copied for each candidate,
   * so it must be non-null before generate().
   */
  private Move previousMove = null;
  /**
   * Results; captures and second stages are inserted at index 0 so they come first, other moves
   * are appended.
   */
  private LinkedList listOfMoves;
  /**
   * When true, only continuations onto the square captured by previousMove are generated.
   */
  private boolean extraDeep;
  /**
   * Target square for extra-deep search, set only when the constructor finds a usable capture
   * square.
   */
  private int previousFile; 
  private int previousRank; 
  /**
   * 1 while extra-deep search has a target square, 0 when previousMove offers none, which makes
   * generate() return at once.
   */
  private int extraDeepOK; 

  public Generator(Board b, Move m, boolean extra)  {
    homeBoard=b;
    previousMove=m;
    listOfMoves=new LinkedList();
    extraDeep=extra; 
    extraDeepOK = 1; 
    if (extraDeep)  {
      // Prefer the second-stage capture square; a first-stage capture counts only when the move
      // covered one square.
      if (previousMove.wasSecondCaptured())  {// can only double capture
        previousFile = previousMove.getStage2().x();
        previousRank = previousMove.getStage2().y();
      }
      else if (previousMove.wasFirstCaptured() & previousMove.squares() == 1)  {// can only double capture
        previousFile = previousMove.getStage1().x();
        previousRank = previousMove.getStage1().y();
      }
      else  extraDeepOK = 0; 
    }
  }

  /**
   * Order of work: pick each own piece, light its reachable squares, then try each lit target,
   * filter by promotion outcome and queue the result.
   */
  public void generate()  {

    int secondMoves,fromFile,direction,sourceRank;
    int toFile,toRank; 
    boolean itsBlack, found;
    PieceRepresentation pc; 
    Piece pi;
    Coordinates c1;
    Coordinates source; 
    Move m,m1,m2,m3; 
    Promotion promote;
    String abbrev;

    // The side to move is the opposite of the colour that made previousMove.
    itsBlack = !previousMove.isBlack(); // normal case has been alternate colours 

    // Extra-deep mode with no target square has nothing to test, so the list stays empty.
    if (extraDeep & extraDeepOK == 0)  return;  // no double capture yet to test

    // Ranks run from 0 upward and files from 11 down; this order decides the order of appended
    // moves.
    for (sourceRank=0; sourceRank < 12; sourceRank++)  {// up from south edge 
      for (fromFile=11; fromFile >= 0; fromFile--)  {
        pc=homeBoard.getCell(fromFile,sourceRank).piece(); // try next source square 
        // Empty squares and the opponent's pieces are skipped.
        if (pc != null) if (pc.isBlack()== itsBlack)  {
          pi=pc.getPiece();
          source=new Coordinates(new Point(fromFile,sourceRank));
          // One template per source piece; each target later gets its own replicate so flags set
          // for one target never leak into another.
          m=new Move(previousMove); 
          m.setPending(false); // make sure this both forced double and king capture flag 
          m.setInteractive(false); // don't update GUI while trying possibilities 
          m.setSource(source); 
          abbrev = pi.getAbbrev(); 
          m.setAbbrev(abbrev); 
          // The lion-source flag is read by generateNextMove to decide whether capturing an "Ln"
          // or "+Ky" sets setLionCaptured.
          if (abbrev.equals("Ln") | abbrev.equals("+Ky")) m.setLionSource(true); 
          else m.setLionSource(false); 

          // possible start source square.  
          homeBoard.setLighting(source);
          // Only squares with nonzero lighting, left by setLighting(source) just before, are tried
          // as destinations.
          for (toRank=0; toRank < 12; toRank++)  {
            for (toFile=11; toFile >= 0; toFile--)  {
              // Skips the source square itself; in extra-deep mode it also requires the target to
              // be occupied and equal to previousFile, previousRank.
              if (!((fromFile == toFile) & (sourceRank == toRank)
                 ) && (!extraDeep ||  ( (homeBoard.getCell(toFile,toRank).piece() 
                  != null) & (previousFile == toFile) & (previousRank == toRank)
                 ))
		      ) if (  homeBoard.getCell(toFile,toRank).getLighting() != 0)  {
                 // Fresh copy, because generateNextMove writes destination and capture flags into
                 // the move it gets.
                 m1  = m.replicate(); 	// go for as many new moves as possible 
                 promote = generateNextMove(m1,source, new Coordinates(new Point(toFile, toRank))); 
                 secondMoves = 0; 
                 // Illegal targets give a Promotion with isLegal false and add nothing.
                 if (promote.isLegal())  {
                   // Promoted variant, used only when promotion is optional.
                   m2=m1.replicate(); 
                   m2.setPromoted(); 	// this is possibility that we will promote 
                   // Compulsory promotion: only the promoted move is kept, placed first.
                   if (promote.isPromoted() & promote.wasCompulsory())  {
                     m1.setPromoted(); 
                     listOfMoves.add(0,new GeneratedMove(m1,-1000000));
                   } else {
                     // Optional promotion: the promoted variant goes first with score 0; the
                     // unpromoted move is also added with score -1000000.
                     if (promote.isPromoted() )  {  // optional 
                       listOfMoves.add(0,new GeneratedMove(m2,0)); // if possible, good. 
   /* 
   *	variation of following code - place same move at pos 2 with lower 
   *	score if it captures a piece - encourage this to approach a bit better. 
   */
                       m1.setDidNotPromote(); 
                       if (m1.wasFirstCaptured()) listOfMoves.add(0,new GeneratedMove(m1,-1000000));
                       else listOfMoves.add(new GeneratedMove(m1,-1000000)); // last 
                       listOfMoves.add(new GeneratedMove(m1,-1000000)); // last 
                     }
                     else {
                       // No promotion: a capture goes to the front, any other move to the back,
                       // both scored -1000000.
                       if ( m1.wasFirstCaptured()) listOfMoves.add(0,new GeneratedMove(m1,-1000000));
                       else listOfMoves.add(new GeneratedMove(m1,-1000000));
   // need to fix the following for case re-capturing 
                       if (m1.isAnotherMovePossible() & m1.wasFirstCaptured())  secondMoves = 1; // guess 
                     }
                   }
                   // Second stages are tried only for a capture after which isAnotherMovePossible
                   // holds.
                   if (secondMoves != 0)  {// guessing what second moves are  
                     // Each of the eight directions gives one candidate square one step from the
                     // first-stage square.
                     for (direction=0; direction <= 7; direction++)  {
                       m3 = m1.replicate();  
                       m3.forceOnlyDoubleMove(); 
                       abbrev = m3.getAbbrev(); 
                       c1=m3.getStage1(); 
                       c1.inc(direction,1,m3.isBlack()); 
                       // A candidate with any coordinate outside 0..11 is dropped before any board
                       // lookup.
                       if (!(c1.x() > 11 | c1.x() < 0 |  c1.y() > 11 | c1.y() < 0))  {  
                         m3.setDestination2(c1); 
                         found = false; 
                         // Each abbreviation picks its own stage check; any other abbreviation
                         // shows an error dialog and leaves found false.
                         if (abbrev.equals("+DH"))  found = generateHornedFalcon(m3); 
                         else if (abbrev.equals("+DK")) found = generateSoaringEagle(m3); 
                         else if ((abbrev.equals("+Ky")) | (abbrev.equals("Ln"))) found = generateLion(m3); 
                         else  {
                           JOptionPane.showMessageDialog(null,"Second move generation error" 
                                + "\nReport this to maintainer@chu-shogi.example","Invariant Violation",
                                    JOptionPane.ERROR_MESSAGE);
                         }
                         // Valid two-stage moves go to the front of the list with score 0.
                         if (found)    {// always place at pos 0 in the list 
                           listOfMoves.add(0,new GeneratedMove(m3,0));
                         }
                       }
                     } // after second possibility 
                   } // if secondMoves   
                 } 
               }
             }
           }
         }
       }
    }
  }

  public LinkedList getMoves()  {
    return listOfMoves;
  }

  /**
   * Sets destn as the first stage on m1, marks capture flags from the piece there, then asks the
   * board about legality against previousMove. The returned Promotion is illegal, a default one
   * when the piece has no promotion text, or the result of checkAndPromote.
   */
  public Promotion generateNextMove(Move m1, Coordinates source, Coordinates destn) {

    Promotion promote; 
    PieceRepresentation toPiece,fromRep; 
    String abbrev; 

    m1.setDestination1(destn);  
    fromRep=homeBoard.getCell(source.x(), source.y()).piece(); 
    toPiece=homeBoard.getCell(destn.x(), destn.y()).piece();  
    if (toPiece!= null)  {
      // Capture flags are set before the legality check; generate() only uses m1 when the result
      // is legal.
      m1.setFirstCapture(true); 
      abbrev = toPiece.getAbbrev(); 
      if (abbrev.equals("Ln") | abbrev.equals("+Ky"))  m1.setLionTarget(); 
      // A first capture of anything other than "P" or "GB" sets the double-capture flag that
      // generateLion later reads.
      if (! (abbrev.equals("P") | abbrev.equals("GB")))  m1.setDoubleCapture(true); 
      // captured piece was not pawn or  go-between (protector) 
    } 
    if (homeBoard.isLegal(m1,previousMove))  {
      // Lion-captured is set only when a lion-target is taken by a piece that is not itself a lion
      // source.
      if (m1.isLionTarget() & (!m1.isLionSource())) m1.setLionCaptured(true); 
      if (fromRep.getPromotion().length() > 0)  {
        promote=fromRep.checkAndPromote(source, destn, m1.wasFirstCaptured(), 
          false, homeBoard.getPieces().accessPieces()); 
       }
       else promote=new Promotion(); 
     }
     else  {
       promote=new Promotion(false);  // change state to illegal 
     }
     return promote; 
   }

   /**
    * Accepts a two-stage move only if stage 1 is one diagonal step from the source and stage 2 is
    * the next step along the same diagonal. For example, source (5,5), stage1 (4,4) and stage2
    * (3,3) match the first branch.
    */
   public boolean generateSoaringEagle(Move m) {

    Coordinates source,c1,c2;
    PieceRepresentation pc;
    boolean result;

    source=m.getSource(); 
    c1=m.getStage1();  // middle stage - point one move on 
    c2=m.getStage2(); // final destination 
    pc=homeBoard.getCell(c2.x(), c2.y()).piece();
    result=false;
    // Ending on the start square is accepted at once, before the stage-2 square's piece is
    // examined.
    if ((source.x() == c2.x() ) & (source.y() == c2.y()))  return true;
    // a deemed non-move, in fact start-square. 
    if ((source.x() == c1.x()+1) & (source.x() == c2.x()+2)
	 & (source.y() == c1.y()+1) & (source.y() == c2.y()+2) ) 
     result=true;
    else if ((source.x() == c1.x()-1) & (source.x() == c2.x()-2)
	 & (source.y() == c1.y()+1) & (source.y() == c2.y()+2) ) 
     result=true;
    else if ((source.x() == c1.x()+1) & (source.x() == c2.x()+2)
	 & (source.y() == c1.y()-1) & (source.y() == c2.y()-2) ) 
     result=true;
    else if ((source.x() == c1.x()-1) & (source.x() == c2.x()-2)
	 & (source.y() == c1.y()-1) & (source.y() == c2.y()-2) ) 
     result=true;
    // Landing on an own piece is rejected; landing on an enemy piece marks a second capture.
    if (result & (pc != null)) if (pc.isBlack() == m.isBlack()) result=false;
    if (result & (pc != null)) m.setSecondCapture(true); 
    return result;
  } 

   /**
    * Same test as generateSoaringEagle but along the file: source (5,5), stage1 (5,4), stage2
    * (5,3) is accepted, as is the mirror in the other direction.
    */
   public boolean generateHornedFalcon(Move m) {

    Coordinates source,c1,c2;
    PieceRepresentation pc;
    boolean result;

    source=m.getSource(); 
    c1=m.getStage1();  // middle stage - point one move on 
    c2=m.getStage2();
    pc=homeBoard.getCell(c2.x(), c2.y()).piece();
    result=false;
    if ((source.x() == c2.x() ) & (source.y() == c2.y()))  return true;
    // a deemed non-move, in fact start-square. 
    if ((source.y() == c1.y()+1) & (source.y() == c2.y()+2)
	 & (source.x() == c1.x()) & (source.x() == c2.x()) ) 
     result=true;
    else if ((source.y() == c1.y()-1) & (source.y() == c2.y()-2)
	 & (source.x() == c1.x()) & (source.x() == c2.x()) ) 
     result=true;
    if (result & (pc != null)) 
	 if (pc.isBlack() == m.isBlack()) result=false;
    if (result & (pc != null))  m.setSecondCapture(true); 
    return result;
  } 

  /**
   * Checks a lion second stage: a first capture is required, an own piece at stage 2 rejects the
   * move, and an enemy piece there is recorded as a second capture. Taking an "Ln" or "+Ky" second
   * has extra conditions.
   */
  public boolean generateLion(Move m)  {
  
    Coordinates source,c1;
    String cap1; 
    PieceRepresentation pc;
    boolean result;

    source=m.getSource(); 
    c1=m.getStage2();  // which is same as destination.  
    pc=homeBoard.getCell(c1.x(), c1.y()).piece();
    result=true;
    cap1 = ""; 
 
    // Only capturing moves may continue, so a non-capture returns false even for the start square.
    if (!m.wasFirstCaptured()) return false; // did not capture 
    if ((source.x() == c1.x() ) & (source.y() == c1.y()))  return true;
    // a deemed non-move, in fact start-square. 
    if (pc != null) {
      if (pc.isBlack() == m.isBlack()) return false; // illegal 
      cap1 = pc.getAbbrev(); 
      m.setSecondCapture(true); 
    }
    if (result & m.wasFirstCaptured() & m.wasSecondCaptured()) {// both captured 
      if (cap1.equals("Ln") | cap1.equals("+Ky"))  { // lion swallows a lion 
        // Taking a lion second is allowed outright when the first capture set the double-capture
        // flag, meaning its victim was not "P" or "GB".
        result = m.isDoubleCapture();  
        if (!result) {
          if (distance(source,c1) == 1)  result = true;  // one square move 
          else {  
            // The moving piece is lifted off its square so it does not count when the target's
            // protection is checked, then put back so the board is unchanged.
            pc = homeBoard.getCell(source.x(), source.y()).piece();
            homeBoard.getCell(source.x(), source.y()).reset();
            result= (homeBoard.isSquareUnprotected(c1,!m.isBlack(), !m.isBlack()));  
            homeBoard.getCell(source.x(), source.y()).set(pc);
          }
        }
      } 
    }
    return result;
  } // generateLion 
  /**
   * Returns 2 when the files or the ranks differ by exactly 2, otherwise 1; for example (5,5) and
   * (6,3) give 2, while differences of 0, 1 or 3 give 1.
   */
  public int distance(Coordinates a1,Coordinates a2){
    if (Math.abs(a1.x() - a2.x()) == 2) return 2; 
    if (Math.abs(a1.y() - a2.y()) == 2) return 2; 
    return 1; 
   
  }
} // Generator
