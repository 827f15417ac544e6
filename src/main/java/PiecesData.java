/*
 * Builds a table of Piece objects keyed by name by reading pieces.data from the working directory
 * once, in the constructor. Each line holds whitespace-separated fields: name, promotion,
 * abbreviation and graphic index, then eight direction tokens in Piece's direction order, then one
 * special token and a value. accessPieces hands out the table, which PieceRepresentation.promote
 * uses to look up promoted forms. An unrecognised keyword is reported in a dialog, and parsing
 * continues.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class PiecesData
   implements Directions
{
  /**
   * Stays null if the file cannot be read, in which case accessPieces returns null.
   */
  private Hashtable thePieces = null;

  public PiecesData()
    throws FileNotFoundException, IOException
  {
    BufferedReader in;
    File f;
    StringTokenizer st;

    String name = null;
    String line = null;
    String abbreviation = null;
    String promotion = null;
    byte[] range;
    boolean[] lion;
    boolean[] jump;
    int value = 0;
    boolean lionPower = false;
    boolean finalRank = false;
    boolean crownPrince = false;
    int graphic = 0;
    String temp = null;
    StringTokenizer st2;
    boolean again = true;;

    f = new File("pieces.data");

    if (f.canRead())
    {
      thePieces = new Hashtable();
      in = new BufferedReader(new FileReader(f));

      try
      {
        line = in.readLine();
        while (line != null)
        {
          st = new StringTokenizer(line);
          name = st.nextToken();
          // '#' stands for a space inside a name so the name stays one token. "Gold#General" is
          // stored as "Gold General", which Piece.getRawName reverses.
          name = name.replace('#', ' ');

          promotion = st.nextToken();
          // NONE means the piece has no promotion; Piece stores an empty string for that case.
          if (promotion.equals("NONE"))
            promotion = "";
          promotion = promotion.replace('#', ' ');

          abbreviation = st.nextToken();
          // A non-numeric field throws NumberFormatException, and a line with too few fields
          // throws NoSuchElementException. Either one leaves the constructor after the finally
          // block closes the reader.
          graphic = (new Integer(st.nextToken())).intValue();
          range = new byte[8];
          lion = new boolean[8];
          jump = new boolean[8];

          range[0] = 0;
          range[1] = 0;
          range[2] = 0;
          range[3] = 0;
          range[4] = 0;
          range[5] = 0;
          range[6] = 0;
          range[7] = 0;

          lion[0] = false;
          lion[1] = false;
          lion[2] = false;
          lion[3] = false;
          lion[4] = false;
          lion[5] = false;
          lion[6] = false;
          lion[7] = false;

          jump[0] = false;
          jump[1] = false;
          jump[2] = false;
          jump[3] = false;
          jump[4] = false;
          jump[5] = false;
          jump[6] = false;
          jump[7] = false;

          // Each of the eight tokens may join several keywords with '#'. "STEP#LIONMOVE" gives
          // range 1 plus a lion move. A later RANGE or STEP overwrites an earlier one, so
          // "STEP#RANGE" leaves 50.
          for (int i = 0; i <= 7; i ++)
          {
            temp = st.nextToken();
            st2 = new StringTokenizer(temp, "#");
            again = st2.hasMoreTokens();

            while (again)
            {
              temp = st2.nextToken();

              if (temp.equals("RANGE"))
                range[i] = 50;

              else if (temp.equals("STEP"))
                range[i] = 1;

              else if (temp.equals("JUMP2"))
                jump[i] = true;

              else if (temp.equals("LIONMOVE"))
                lion[i] = true;

              else if (! temp.equals("NONE"))
                JOptionPane.showMessageDialog(null,
                                    "Data file contains the move type: " + temp,
                                    "Invalid move type",
                                    JOptionPane.ERROR_MESSAGE );
              again = st2.hasMoreTokens();
            }
          }

          // Only one special token is read per line, so a piece has at most one of lionPower,
          // finalRank and crownPrince.
          temp = st.nextToken();

          // These flags are reset on each line because the variables are reused across loop
          // iterations.
          lionPower = false;
          crownPrince = false;
          finalRank = false;

          if (temp.equals("LION"))
            lionPower = true;

          else if (temp.equals("FINALRANK"))
            finalRank = true;

          else if (temp.equals("CROWNPRINCE"))
            crownPrince = true;
          else if (! temp.equals("NOTHING"))
            JOptionPane.showMessageDialog(null,
                                "Data file contains the special type: " + temp,
                                "Invalid special type",
                                JOptionPane.ERROR_MESSAGE );

          value = (new Integer(st.nextToken())).intValue();

          // A repeated name replaces the earlier entry in the Hashtable.
          thePieces.put(name, new Piece(name,
                                        promotion,
                                        abbreviation,
                                        range,
                                        lion,
                                        jump,
                                        lionPower,
                                        crownPrince,
                                        finalRank,
                                        graphic,
                                        value));

          line = in.readLine();
        }
      }
      finally
      {
        // Runs on both normal completion and exceptions, so the reader is closed either way.
        in.close();
      }
    }
    else
      JOptionPane.showMessageDialog(null,
                                    "Unable to read file " +
                                    f.getAbsolutePath(),
                                    "Unable to read file",
                                    JOptionPane.ERROR_MESSAGE );
  }
  public Hashtable accessPieces()
  {
    return (thePieces);
  }
}
