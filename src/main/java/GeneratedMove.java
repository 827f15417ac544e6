public class GeneratedMove {
   

   private Move theMove=null;
   private int score;
   private boolean legal;
   private PieceRepresentation source,target,target2;
   private boolean now;
   

   /**
    * No move is attached, so getMove() returns null. Only the score is meaningful here.
    */
   public GeneratedMove(int score) {
   /**
    * Constructor with a score but no move
    */
      this.score = score;
      legal = false;
      target = null;
      target2 = null;
      source =null;
      now = false;
   }

   public GeneratedMove(Move theMove, int score) {
   /**
    * Constructor
    */
      this.theMove = theMove;
      this.score = score;
      legal = false;
      target = null;
      target2 = null;
      source =null;
      now = false;
   }


   /**
    * Recorded pieces are replicated, so backing out the copy does not share state with the
    * original.
    */
   public GeneratedMove(GeneratedMove other) {
   /**
    * Copy constructor
    */
      theMove = other.theMove.replicate();
      score = other.score;
      if (other.target == null) target=null;
      else target = other.target.replicate();
      if (other.target2 == null) target2=null;
      else target2 = other.target2.replicate();
      if (other.source == null) source=null;
      else source = other.source.replicate();
      now = other.now;
      legal = other.legal;
   }

   public Move getMove()
   /**
    * Accessor
    */
   {
      return theMove;
   }


   public void setScore(int score)
   /**
    * Modifier
    */
   {
      this.score = score;
   }


   public int value()
   /**
    * Accessor
    */
   {
      return score;
   }


   public boolean updatePosition(Board newPosition) 
   /**
    * Performs the move on the board passed in and records the affected pieces; if the move
    * is illegal, the position is restored.
    * The value returned is true or false according to whether the move is legal or not.
    */
   {
      // performMove fills this with the pieces it displaces. They are needed later to undo the
      // move.
      TwoTargets targets = new TwoTargets();
      legal = newPosition.performMove(theMove,targets);
      source = targets.getSource();
      target = targets.getTarget();
      target2 = targets.getTarget2();
      // An illegal move is undone at once, so the board is unchanged. A legal move stays on the
      // board until restorePosition is called.
      if (!legal) restorePosition(newPosition);    
      return legal;
   }

   public void restorePosition(Board newPosition) 
   /**
    * Backs out a move
    */
   {
      // Uses the pieces recorded by updatePosition. Afterwards they are cleared, so getTargets
      // then reports all three as null.
      newPosition.backOutMove(theMove,source,target,target2);
      target = null;
      target2 = null;
      source =null;
   }


   public boolean isLegal()
   /**
    * Accessor; returns true or false.  Should return same value as updatePosition.
    */
   {
      return legal;
   }


   public void setEvaluateNow()
   /**
    * Modifier
    */
   {
      now = true;
   }


   public boolean evaluateNow()
   /**
    * Accessor 
    */
   {
      return now;
   }
   

   public TwoTargets getTargets()
/**
 * Accessor for the source and targets recorded by the last performed move
 */
   {
      // Returns a new holder on each call. The pieces inside are the ones this object holds.
      return new TwoTargets(source, target, target2);
   }
};
