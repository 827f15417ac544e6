/*
 * Holds one move of a board game and converts it to and from a line of text notation. A move has a
 * source square and one or two destination squares; destinationSquares, 1 or 2, says how many
 * stages are in use and steers getDestination, setDestination and notate, while nextStage and
 * previousStage step between stages. Flags record captures, promotion choices and lion-related
 * state set by callers. notate and parse write and read the same token layout: number,
 * abbreviation, source, separator, square, an optional second separator and square, then + or =.
 * Squares are copied with replicate on every way in and out.
 */
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Move
{
    
    private int number;
    private String abbrev;
    private Coordinates source, destination, destination2;
    /**
     * 1 for a single-step move and 2 once a second destination is in play; the error boxes below
     * appear when it holds any other value.
     */
    private byte destinationSquares;
    private boolean anotherMovePending, firstCapture, secondCapture,
        promotion, colour, lionSource, interactive, anotherMovePossible,
        doubleCapture, lionCaptured, lionTarget, didNotPromote,
        promotionOK, delayedPromotion, unique;
    
    /**
     * Each Coordinates argument is replicated here, so none may be null; replicate substitutes
     * zero coordinates for null squares before it calls this constructor.
     */
    public Move(int num, String abb, Coordinates src, Coordinates dest,
        Coordinates dest2, byte destSquares, boolean another, boolean firstCap,
        boolean secondCap, boolean promo, boolean col, boolean lionSrc,
        boolean interact, boolean anotherMove, boolean doubleCap, boolean lionCapt,
        boolean lionTarg, boolean didNotPro, boolean uni, boolean promOK,
        boolean delayedProm
    ){
        number = num;
        abbrev = abb;
        source = src.replicate();
        destination = dest.replicate();
        destination2 = dest2.replicate();
        destinationSquares = destSquares;
        anotherMovePending = another;
        firstCapture = firstCap;
        secondCapture = secondCap;
        promotion = promo;
        colour = col;
        lionSource = lionSrc;
        interactive = interact;
        anotherMovePossible = anotherMove;
        doubleCapture = doubleCap;
        lionCaptured = lionCapt;
        lionTarget = lionTarg;
        didNotPromote = didNotPro;
        unique = uni;
        promotionOK = promOK;
        delayedPromotion = delayedProm;
    }
    
    /**
     * Builds an empty move for the given side with number 0.
     */
    public Move(boolean col){
        this(col, 0);
    }
    
    /**
     * reset clears squares and flags but leaves colour, number and anotherMovePossible as they
     * are, so the values set just above survive it.
     */
    public Move(boolean col, int num){
        colour = col;
        number = num;
        reset();
    }
    
    /**
     * Defaults to a Black move numbered 1; reset runs first, so it does not undo the colour and
     * number assigned after it.
     */
    public Move(){
        reset();
        colour = true;
        number = 1;
    }

    /**
     * Builds the blank move for the other side; the number advances only after a White move, e.g.
     * Black 5 is followed by White 5 and White 5 by Black 6, since colour true means Black (see
     * isBlack).
     */
    public Move(Move prev){
        this.reset();
        if(prev.colour){
            number = prev.number;
        } else {
            number = prev.number + 1;
        }
        colour = !prev.colour;
    }
    
    /**
     * Returns to a one-stage pawn move with no squares and no flags; the null squares must be set
     * before notate or the square getters are used.
     */
    public void reset(){
        destinationSquares = 1;
        unique = false;
        promotion = false;
        firstCapture = false;
        secondCapture = false;
        anotherMovePending = false;
        lionSource = false;
        lionTarget = false;
        doubleCapture = false;
        lionCaptured =  false;
        didNotPromote = false;
        promotionOK = false;
        delayedPromotion = false;
        abbrev = "P";
        source = null;
        destination = null;
        destination2 = null;
        interactive = false;
    }
    
    /**
     * Deep copy; null squares become new Coordinates(0,0,0,0) because the full constructor calls
     * replicate on each square it receives.
     */
    public Move replicate(){
        Coordinates temp1 = null, temp2 = null, temp3 = null;
        if(source!=null){
            temp1 = source.replicate();
        } else {
            temp1 = new Coordinates(0,0,0,0);
        }
        if(destination!=null){
            temp2 = destination.replicate();
        } else {
            temp2 = new Coordinates(0,0,0,0);
        }
        if(destination2!=null){
            temp3 = destination2.replicate();
        } else {
            temp3 = new Coordinates(0,0,0,0);
        }
        return new Move(number, abbrev, temp1, temp2, temp3, destinationSquares,
            anotherMovePending, firstCapture, secondCapture, promotion, colour,
            lionSource, interactive, anotherMovePossible, doubleCapture,
            lionCaptured, lionTarget, didNotPromote, unique, promotionOK,
            delayedPromotion);
    }
    
    public void setOK(){
        promotionOK = true;
    }
    
    public void setDelayed(){
        delayedPromotion = true;
    }
    
    public void setInteractive(boolean interact){
        interactive = interact;
    }
    
    public boolean isInteractive(){
        return interactive;
    }
    
    public void setNumber(int num){
        number = num;
    }
    
    public int getNumber(){
        return number;
    }
    
    public boolean isPending(){
        return anotherMovePending;
    }
    
    public void setPending(boolean status){
        anotherMovePending = status;
    }
    
    public void setFirstCapture(boolean status){
        firstCapture = status;
    }
    
    // don't confuse it with setSecondCapture
    public void setDoubleCapture(boolean status){
        doubleCapture = status;
    }
    
    public void setPromoted(){
        promotion = true;
    }
    
    /**
     * Asks with a modal yes/no box; only a Yes answer sets the flag, so No or closing the box
     * leaves no further move pending.
     */
    public void setMovePending(){
        int n = JOptionPane.showConfirmDialog(null, "Do you wish to move again?",
            "Second Move", JOptionPane.YES_NO_OPTION);
        anotherMovePending = (n==JOptionPane.YES_OPTION);
    }
    
    /**
     * Moves from the first stage to the second; an error box is shown when not at stage 1, but the
     * count is set to 2 either way.
     */
    public void nextStage(){
        if(destinationSquares!=1){
            JOptionPane.showMessageDialog(null,
                "Destination Squares does not equal 1" + "\n" +
                "Report this to maintainer@mail.example",
                "Invariant Violated", JOptionPane.ERROR_MESSAGE);
        }
        destinationSquares = 2;
    }
    
    /**
     * Builds the text that parse reads back. With squares S, D1, D2: one stage without capture
     * gives "n A S - D1"; two stages with both captures give "n A S x D1 x D2"; a promotion adds "
     * +" and a refusal " =".
     */
    public String notate(){
        String result = null;
        result = String.valueOf(number) + " " + abbrev;
        result = result + " " + source.describe();
        
        // Two stages without a first capture are written as just "S !", whatever the destinations
        // hold.
        if(destinationSquares==2 & !firstCapture){
            result = result + " " + "!";
        } else {
            // A capture that ends back on the source is written "S x! D1" and returns early, so no
            // + or = is appended.
            if(destinationSquares==2 && destination2.equals(source)){
                result = result + " " + "x!" + " " + destination.describe();
                return result;
            }
            if(firstCapture){
                result = result + " " + "x";
            } else {
                result = result + " " + "-";
            }
            
            result = result + " " + destination.describe();
            
            if(destinationSquares==2){
                if(secondCapture){
                    result = result + " " + "x";
                } else {
                    result = result + " " + "-";
                }
                result = result + " " + destination2.describe();
            }
        }
        
        if(promotion){
            result = result + " " + "+";
        } else if(didNotPromote){
            result = result + " " + "=";
        }
        
        return result;
    }
    
    public boolean wasPromoted(){
        return promotion;
    }
    
    public byte squares(){
        // Shows an error box when the count is outside 1..2 but still returns the stored value.
        if(destinationSquares!=1 & destinationSquares!=2){
            JOptionPane.showMessageDialog(null,
                "Move.squares error1" + "\n" +
                "Report this to maintainer@mail.example",
                "Invariant Violated", JOptionPane.ERROR_MESSAGE);
        }
        return destinationSquares;
    }
    
    public Coordinates getSource(){
        return source.replicate();
    }
    
    public void setSource(Coordinates coords){
        if(destinationSquares!=1){
            JOptionPane.showMessageDialog(null,
                "Move.setSource error" + "\n" +
                "Report this to maintainer@mail.example",
                "Invariant Violated", JOptionPane.ERROR_MESSAGE);
        }
        source = coords.replicate();
    }
    
    public Coordinates getStage1(){
        return destination.replicate();
    }
    
    public Coordinates getStage2(){
        return destination2.replicate();
    }
    
    /**
     * Returns the last square reached: destination at stage 1, destination2 at stage 2; any other
     * count shows an error and falls back to destination.
     */
    public Coordinates getDestination(){
        if(destinationSquares==1){
            return destination.replicate();
        }
        if(destinationSquares==2){
            return destination2.replicate();
        }
        JOptionPane.showMessageDialog(null,
            "Move.getDestination error" + "\n" +
            "Report this to maintainer@mail.example",
            "Invariant Violated", JOptionPane.ERROR_MESSAGE);
        return destination.replicate();
    }
    
    public void setDestination1(Coordinates coords){
        destination = coords.replicate();
    }
    
    public void setDestination2(Coordinates coords){
        destination2 = coords.replicate();
    }
    
    /**
     * Writes whichever destination the current stage points at, so calling nextStage before or
     * after this decides which square is set.
     */
    public void setDestination(Coordinates coords){
        if(destinationSquares==1){
            destination = coords.replicate();
        } else if(destinationSquares==2){
            destination2 = coords.replicate();
        } else {
            JOptionPane.showMessageDialog(null,
                "Move.setDestination error" + "\n" +
                "Report this to maintainer@mail.example",
                "Invariant Violated", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void setAbbrev(String abb){
        abbrev = abb;
    }
    
    public String getAbbrev(){
        return abbrev;
    }
    
    public boolean wasFirstCaptured(){
        return firstCapture;
    }
    
    public boolean wasSecondCaptured(){
        return secondCapture;
    }
    
    public boolean isBlack(){
        return colour;
    }
    
    public void changeColour(){
        colour = !colour;
    }
    
    public void setColour(boolean col){
        colour = col;
    }
    
    public void setLionSource(boolean status){
        lionSource = status;
    }
    
    public void setLionTarget(){
        lionTarget = true;
    }
    
    public boolean isLionTarget(){
        return lionTarget;
    }
    
    public boolean isLionSource(){
        return lionSource;
    }
    
    public boolean isAnotherMovePossible(){
        return anotherMovePossible;
    }
    
    public void setAnotherMovePossible(boolean isLion){
        anotherMovePossible = isLion;
    }
    
    public void setSecondCapture(boolean status){
        secondCapture = status;
    }
    
    public boolean isDoubleCapture(){
        return doubleCapture;
    }
    
    public boolean wasLionCaptured(){
        return lionCaptured;
    }
    
    public void setLionCaptured(boolean status){
        lionCaptured = status;
    }
    
    public void setDidNotPromote(){
        didNotPromote = true;
    }
    
    /**
     * Steps back one stage; from stage 1 the count becomes 0, a value that squares, getDestination
     * and setDestination report in an error box.
     */
    public void previousStage(){
        destinationSquares = (byte)(destinationSquares - 1);
    }
    
    public void forceOnlyDoubleMove(){
        destinationSquares = 2;
    }
    
    /**
     * True only for a two-stage move whose second square equals its source, which is what parse
     * produces for both "!" and "x!" lines.
     */
    public boolean wasPassOrIgui(){
        if(destinationSquares==2){
            if(destination2.equals(source)){
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    public boolean isOK(){
        return promotionOK;
    }
    
    public void setOK(boolean status){
        promotionOK = status;
    }
    
    public boolean wasDelayed(){
        return delayedPromotion;
    }
    
    public void setDelayed(boolean status){
        delayedPromotion = status;
    }
    
    /**
     * Reads the layout notate writes; tokens are split on whitespace, a missing token makes
     * StringTokenizer throw NoSuchElementException and a non-numeric first token makes Integer
     * throw NumberFormatException.
     */
    public void parse(String input){
        String token, token2;
        StringTokenizer st;
        
        input = input.trim();
        st = new StringTokenizer(input);
        number = new Integer(st.nextToken()).intValue();
        abbrev = st.nextToken();
        
        token = st.nextToken();
        token2 = st.nextToken();
        firstCapture = false;
        secondCapture = false;
        source = new Coordinates(token);
        destinationSquares = 1;
        // destination2 starts as a copy of the source, so "!" and "x!" lines end as moves that
        // return to their source.
        destination2 = new Coordinates(token);
        
        // A "!" line sets no first destination, so destination keeps whatever it held before
        // parse.
        if(token2.equals(new String("!"))){
            destinationSquares = 2;
            return;
        }
        
        if(token2.equals(new String("x!"))){
            token = st.nextToken();
            destination = new Coordinates(token);
            firstCapture = true;
            destinationSquares = 2;
            return;
        }
        
        if(token2.equals(new String("x"))){
            firstCapture = true;
        }
        token = st.nextToken();
        destination = new Coordinates(token);
        
        // The suffix test looks at the whole line, so it works whether or not a second stage comes
        // before it. On "=", promotionOK is true only for a non-"P" move whose first step
        // captured: "P" always gives false, and any other abbreviation gives true only with "x".
        if(input.endsWith("+")){
            promotion = true;
        } else if(input.endsWith("=")){
            didNotPromote = true;
            if(abbrev.equals("P")){
                setOK(false);
            } else if(firstCapture){
                setOK(true);
            } else {
                setOK(false);
            }
            setDelayed(true);
        }
        
        // After the first destination the next token is either a suffix, which ends parsing, or
        // the separator of a second stage, followed by its square.
        if(st.hasMoreTokens()){
            token2 = st.nextToken();
        } else {
            return;
        }
        
        if((token2.equals(new String("+")))|(token2.equals(new String("=")))){
            return;
        }
        
        destinationSquares = 2;
        token = st.nextToken();
        
        if(token2.equals(new String("x"))){
            secondCapture = true;
        }
        
        destination2 = new Coordinates(token);        
    }
}
