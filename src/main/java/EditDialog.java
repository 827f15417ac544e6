import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class EditDialog extends JDialog implements ActionListener {

   private static final int originalSquare = 35;
   private Cell cell;
   private PieceRepresentation pieceRep;
   private Piece piece;
   private int graphic;
   private JButton iconLabel;
   private JComboBox nameLabel;
   private String names[],pieceName;
   private int nameIndex;
   private JButton delayedLabel;
   private String delayed;
   private JButton OKLabel;
   private String OK;
   private Board homeBoard;
   private Image piecesImage;
   private Graphics2D graphics;
   private BufferedImage image;
   private int offsetX, offsetY;
   private MediaTracker tracker;
   private boolean colour;
   private Color fg;



   /**
    * Opens a modal dialog titled with the square's description, editing the cell at that location
    * on the given board. Changes are applied to the board as each control is used.
    */
   public EditDialog(Board board, Coordinates location, Image piecesImage, JFrame parent) 
/**
 * Constructor; expects the Board with which we want to associate ourselves, and the location
 * of the cell we want to edit.
 */
   {
      super(parent, "Edit Square " + location.describe(), true);
      homeBoard = board;
      this.piecesImage = piecesImage;

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));

   // First, let's add a dropdown menu for choosing the type of piece.  If the initial piece is empty, 
   // the dropdown menu should still appear and show "<empty>".
      names = new String[] {"<empty>","King","Rook","Gold General","Bishop","Pawn","Dragon King","Lance","Dragon Horse","Silver General",
                            "Blind Tiger","Copper General","Go-Between","Drunk Elephant","Ferocious Leopard","Free King","Kylin","Lion",
                            "Phoenix", "Reverse Chariot", "Side Mover", "Vertical Mover", "Horned Falcon", "Soaring#Eagle", "White Horse",
                            "Whale", "Flying Stag", "Free Boar", "(Side Mover)", "(Vertical Mover)", "Flying Ox", "Crown Prince", "(Lion)",
                            "(Free King)", "(Drunk#Elephant)", "(Dragon King)", "(Bishop)", "(Rook)", "(Dragon Horse)", "Tokin"};
      nameLabel = new JComboBox(names);
      cell = homeBoard.getCell(location.x(),location.y());
      pieceRep = cell.piece();
      if (pieceRep == null) {
         // An empty square uses tile 78 of the pieces image, at offset (8*35, 7*35) = (280, 245).
         graphic = 78;
         nameIndex = 0;
         delayed = "";
         OK = "";
         fg = Color.red;
      }
      else {
         // Combo index and graphic both derive from getGraphic(), so the order of names must
         // follow the graphic numbering. For example, getGraphic() of 1 gives graphic 0 and index
         // 1, "King".
         graphic = pieceRep.getPiece().getGraphic()-1;
         nameIndex = graphic+1;
         colour = pieceRep.isBlack();
         if (colour) fg = Color.black;
         else fg = Color.white;
         if (pieceRep.isPromoted()) {
            delayed = "";
            OK = "Already promoted";
         }
         else {  // not promoted; but maybe has delayed
            if (pieceRep.wasDelayed()) {
               delayed = "Did not promote";
               if (pieceRep.isOK()) OK = "OK to promote";
               else OK = "May not promote yet";
            }
            else {
               delayed = "Has not yet promoted";
               OK = "OK to promote";
            }
         }
      }
      nameLabel.setSelectedIndex(nameIndex);
      nameLabel.setActionCommand("NAME");
      nameLabel.addActionListener(this);
      nameLabel.setForeground(fg);
      getContentPane().add(nameLabel);



   // Make the icon, in terms of a button--since we've got to allow the user to flip
   // colour 

      offsetX = (graphic%10)*originalSquare;   // position of the piece within the pieces image
      offsetY = (graphic/10)*originalSquare;
      image = new BufferedImage(68,68,BufferedImage.TYPE_INT_RGB);
      graphics = image.createGraphics();
      tracker = new MediaTracker(this);
      tracker.addImage(piecesImage,0);
      // Copies one 35-pixel tile, dropping a 1-pixel border on each side, and scales the 33x33
      // region to 68x68. For graphic 12 the source is (71,36)-(104,69).
      graphics.drawImage(piecesImage,0,0,68,68, offsetX+1, offsetY+1,offsetX+originalSquare-1,offsetY+originalSquare-1,this);
                                                              // magic 34 is here
      iconLabel = new JButton(new ImageIcon(image)); 
      iconLabel.setActionCommand("COLOUR");
      iconLabel.addActionListener(this);
      getContentPane().add(iconLabel);

   // Now the button for cycling through the delay state  
      delayedLabel = new JButton(delayed); 
      delayedLabel.setActionCommand("DELAYED");
      delayedLabel.addActionListener(this);
      getContentPane().add(delayedLabel);

   // And the button for telling whether the promotion is OK
      OKLabel = new JButton(OK); 
      OKLabel.setActionCommand("OK");
      OKLabel.addActionListener(this);
      getContentPane().add(OKLabel);


   };  // end of Constructor 



   public void actionPerformed(ActionEvent e)
/**
 * Deals with button presses
 */            
   {
      String command = e.getActionCommand();
      
      // Only a piece marked "Did not promote" switches between the two states. "Already promoted"
      // and the blank label of an empty square never reach pieceRep.
      if (command.equals("OK")) {  // determine whether it's currently okay
         if (OK.equals("May not promote yet")) {  // if not okay, change it
            OK = "OK to promote";
            OKLabel.setText(OK);
            pieceRep.setOK(true);
         }
         else if (OK.equals("OK to promote")) {
            if (delayed.equals("Did not promote")) {   // it was OK but didn't promote; won't able to promote this turn
               OK = "May not promote yet";
               OKLabel.setText(OK);
               pieceRep.setOK(false);  
            }
         }
      }
      else if (command.equals("DELAYED")) {  // cycle through the delay attributes
         if (delayed.equals("Did not promote")) {
            pieceRep.setDelayed(false);
            delayed = "Has not yet promoted";  
            delayedLabel.setText(delayed);
            OK = "OK to promote";
            OKLabel.setText(OK);
            pieceRep.setOK(false);  // but not just yet!
         }
         else if (delayed.equals("Has not yet promoted")) {
            pieceRep.setDelayed(true);
            delayed = "Did not promote";
            delayedLabel.setText(delayed);
            OK = "May not promote yet";
            OKLabel.setText(OK);
            pieceRep.setOK(false);  // but not just yet!
         }
      } 
      else if (command.equals("COLOUR")) {  // change the colour
         // Moves this piece from one colour's counts to the other's, keeping the board totals in
         // step with the recoloured piece.
         if (nameIndex != 0) {   // only a non-empty square has a colour to flip
            if (pieceRep.getPiece().isCrownPrince()) {
               homeBoard.decrementCrownPrinces(colour);
               homeBoard.incrementCrownPrinces(!colour);
            }
            homeBoard.decrementPiecesOnBoard(colour);
            homeBoard.incrementPiecesOnBoard(!colour);
            if (colour == true) {
               colour = false;
               fg = Color.white;
            }
            else {
               colour = true;
               fg = Color.black;
            }
         }
         if (pieceRep != null) pieceRep.setColour(colour);   // an empty square has no piece to recolour
         nameLabel.setForeground(fg);
      }
      else if (command.equals("NAME")) {  // find out what the combo box is set to
         // Removes the old piece from the board counts before replacing it. The new one is counted
         // again below, so each selection leaves the counts balanced.
         if (pieceRep != null) {
            if (pieceRep.getPiece().isCrownPrince()) homeBoard.decrementCrownPrinces(colour);
            homeBoard.decrementPiecesOnBoard(colour);
         }
         nameIndex = nameLabel.getSelectedIndex();
         pieceName = (String) nameLabel.getSelectedItem();   
         if (nameIndex != 0) { // piece isn't empty
            if (colour) fg = Color.black;  // a square that started empty has colour false, i.e. white
            else fg = Color.white;
            // A parenthesised name is looked up with a "*P*" prefix. "(Lion)" becomes "*P*Lion",
            // and "(Drunk#Elephant)" ends up as "*P*Drunk Elephant".
            if (pieceName.charAt(0) == '(') pieceName = "*P*"+pieceName.substring(1,pieceName.length()-1);
            pieceName = pieceName.replace('#',' ');  // e.g. Soaring#Eagle
            piece = (Piece) homeBoard.getPieces().accessPieces().get(pieceName);   
            pieceRep = new PieceRepresentation(piece,colour);
            // A fresh representation is placed on the cell, so any earlier delay or OK state is
            // dropped.
            cell.set(pieceRep);
            if (pieceRep.isPromoted()) {
               delayed = "";
               OK = "Already promoted";
            }
            else {
               OK = "OK to promote";
               delayed = "Has not yet promoted"; 
            }
            graphic = piece.getGraphic()-1;
         }
         else {  // empty piece
            graphic = 78;
            fg = Color.red;
            delayed = "";
            OK = "";
            // Clearing pieceRep makes the COLOUR, DELAYED and OK handlers leave the square alone
            // until a piece is chosen again.
            cell.reset();
            pieceRep = null;
         }
         nameLabel.setForeground(fg);
         OKLabel.setText(OK);
         delayedLabel.setText(delayed);
         if (pieceRep != null) {
            if (pieceRep.getPiece().isCrownPrince()) homeBoard.incrementCrownPrinces(colour);
            homeBoard.incrementPiecesOnBoard(colour);
         }

      // Redraw the image to reflect this change         

         offsetX = (graphic%10)*originalSquare;   // position of the piece within the pieces image
         offsetY = (graphic/10)*originalSquare;
         tracker = new MediaTracker(this);
         tracker.addImage(piecesImage,0);
         graphics.drawImage(piecesImage,0,0,68,68, offsetX+1, offsetY+1,offsetX+originalSquare-1,offsetY+originalSquare-1,this);
         // The labels may have changed length, so the dialog is resized to fit them.
         pack();
      }
   }


}
