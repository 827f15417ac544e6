/*
 * Modal dialog for editing the saved-file header: both player names and five comment lines held in
 * a HeaderParameters. The constructor copies the current values into text fields, stacks one
 * labelled row per field, packs and shows itself. Because the dialog is modal and shown inside the
 * constructor, construction does not return until the dialog closes. Only the Finished button
 * writes the field texts back into parms; closing the window any other way leaves parms unchanged.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
* HeaderDialog.java - modal dialog to allow players to make comments 
*/

public class HeaderDialog extends JDialog implements ActionListener {

	
   private Container contentPane;
   private JTextField blackText,whiteText,comment1Text,comment2Text,comment3Text, 
     comment4Text,comment5Text; 
   /**
    * Shared parameter object; read in the constructor and written only by actionPerformed.
    */
   private HeaderParameters parms; 
   /**
    * Initial values copied from parms, used only to pre-fill the fields.
    */
   private String black,white,comment1,comment2,comment3,comment4,comment5; 
   private JLabel blackTitle, whiteTitle, comment1Title, comment2Title, comment3Title,
     comment4Title, comment5Title; 
   private JPanel holder0,holder1,holder2,holder3,holder4,holder5,holder6,holder7; 
   private JButton button;

   public HeaderDialog(JFrame frame, HeaderParameters parms) {
      // Third argument true makes the dialog modal; the title shows the header format from parms.
      super(frame, "Set Saved-File Header - format  " + parms.getFormat(), true);
      this.parms = parms;
      black = this.parms.getBlack(); 
      white = this.parms.getWhite(); 
      comment1 = this.parms.getComment1(); 
      comment2 = this.parms.getComment2(); 
      comment3 = this.parms.getComment3(); 
      comment4 = this.parms.getComment4(); 
      comment5 = this.parms.getComment5(); 

      contentPane = getContentPane();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      blackTitle = new JLabel("Black is: "); 
      holder0 = new JPanel(new BorderLayout());
      holder0.add(blackTitle, BorderLayout.WEST);
      // An empty name gives a blank 40-column field, otherwise the field starts with the current
      // name.
      if (black.length() > 0) {
        blackText = new JTextField(black, 40);
        blackText.setEditable(true);
      }
      else {
        blackText = new JTextField(40);
        blackText.setEditable(true);
      }
      holder0.add(blackText, BorderLayout.EAST);
      contentPane.add(holder0);

      whiteTitle = new JLabel("White is: "); 
      holder1 = new JPanel(new BorderLayout());
      holder1.add(whiteTitle, BorderLayout.WEST);
      if (white.length() > 0) {
        whiteText = new JTextField(white, 40);
        whiteText.setEditable(true);
      }
      else {
        whiteText = new JTextField(40);
        whiteText.setEditable(true);
      }
      holder1.add(whiteText, BorderLayout.EAST);
      contentPane.add(holder1);

      comment1Title = new JLabel("First Comment:  "); 
      holder3 = new JPanel(new BorderLayout());
      holder3.add(comment1Title, BorderLayout.WEST);
      comment1Text = new JTextField(40);
      comment1Text.setEditable(true);
      // Comments are filled with setText whatever their length, unlike the name rows.
      comment1Text.setText(comment1); 
      holder3.add(comment1Text); 
      contentPane.add(holder3, BorderLayout.EAST);


      comment2Title = new JLabel("Second Comment: "); 
      holder4 = new JPanel(new BorderLayout());
      holder4.add(comment2Title, BorderLayout.WEST);
      comment2Text = new JTextField(40);
      comment2Text.setEditable(true);
      comment2Text.setText(comment2); 
      holder4.add(comment2Text); 
      contentPane.add(holder4, BorderLayout.EAST);

      comment3Title = new JLabel("Third Comment:  "); 
      holder5 = new JPanel(new BorderLayout());
      holder5.add(comment3Title, BorderLayout.WEST);
      comment3Text = new JTextField(40);
      comment3Text.setEditable(true);
      comment3Text.setText(comment3); 
      holder5.add(comment3Text); 
      contentPane.add(holder5, BorderLayout.EAST);

      comment4Title = new JLabel("Fourth Comment: "); 
      holder6 = new JPanel(new BorderLayout());
      holder6.add(comment4Title, BorderLayout.WEST);
      comment4Text = new JTextField(40);
      comment4Text.setEditable(true);
      comment4Text.setText(comment4); 
      holder6.add(comment4Text, BorderLayout.EAST); 
      contentPane.add(holder6);

      comment5Title = new JLabel("Fifth Comment:  "); 
      holder7 = new JPanel(new BorderLayout());
      holder7.add(comment5Title, BorderLayout.WEST);
      comment5Text = new JTextField(40);
      comment5Text.setEditable(true);
      comment5Text.setText(comment5); 
      holder7.add(comment5Text, BorderLayout.EAST); 
      contentPane.add(holder7);

      // Bottom row holding only the Finished button.
      holder2 = new JPanel();

      button = new JButton("Finished");
      button.addActionListener(this);
      holder2.add(button);


      contentPane.add(holder2);


      pack();
      // Blocks here until dispose() runs, because the dialog is modal.
      setVisible(true);

   } // HeaderDialog 

   /**
    * Copies all seven fields back, changed or not, then closes the dialog and ends the blocking
    * setVisible call.
    */
   public void actionPerformed(ActionEvent event) {
      parms.setBlack(blackText.getText()); 
      parms.setWhite(whiteText.getText()); 
      parms.setComment1(comment1Text.getText()); 
      parms.setComment2(comment2Text.getText()); 
      parms.setComment3(comment3Text.getText()); 
      parms.setComment4(comment4Text.getText()); 
      parms.setComment5(comment5Text.getText());
      dispose();
   }
   
} // HeaderDialog
