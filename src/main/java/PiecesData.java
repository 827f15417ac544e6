import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Reads piece definitions from pieces.data into a table keyed by full name.
 */
public class PiecesData
   implements Directions
{
  private final static String SOURCE_NAME = "PiecesData.nrx";
  private final static boolean FALSE_VALUE = false;
  private final static boolean TRUE_VALUE = true;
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
    boolean lionPower = FALSE_VALUE;
    boolean finalRank = FALSE_VALUE;
    boolean crownPrince = FALSE_VALUE;
    int graphic = 0;
    String temp = null;
    StringTokenizer st2;
    boolean again = true;;

    // A relative path, so it is resolved against the working directory.
    f = new File("pieces.data");

    // If the file is unreadable, only a dialog is shown and thePieces stays null.
    if (f.canRead())
    {
      thePieces = new Hashtable();
      in = new BufferedReader(new FileReader(f));

      try
      {
        line = in.readLine();
        while (line != null)
        {
          // Each line holds 13 whitespace-separated tokens: name, promotion, abbreviation, graphic,
          // eight direction fields, one special and a value. A short or blank line throws
          // NoSuchElementException. A non-numeric graphic or value throws NumberFormatException.
          st = new StringTokenizer(line);
          name = st.nextToken();
          name = name.replace('#', ' ');

          promotion = st.nextToken();
          // An empty promotion is what Piece and PieceRepresentation treat as having no promotion.
          if (promotion.equals("NONE"))
            promotion = "";
          promotion = promotion.replace('#', ' ');

          abbreviation = st.nextToken();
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

          lion[0] = FALSE_VALUE;
          lion[1] = FALSE_VALUE;
          lion[2] = FALSE_VALUE;
          lion[3] = FALSE_VALUE;
          lion[4] = FALSE_VALUE;
          lion[5] = FALSE_VALUE;
          lion[6] = FALSE_VALUE;
          lion[7] = FALSE_VALUE;

          jump[0] = FALSE_VALUE;
          jump[1] = FALSE_VALUE;
          jump[2] = FALSE_VALUE;
          jump[3] = FALSE_VALUE;
          jump[4] = FALSE_VALUE;
          jump[5] = FALSE_VALUE;
          jump[6] = FALSE_VALUE;
          jump[7] = FALSE_VALUE;

          for (int i = 0; i <= 7; i ++)
          {
            temp = st.nextToken();
            // One direction field may combine flags joined by '#', for example "STEP#JUMP2".
            st2 = new StringTokenizer(temp, "#");
            again = st2.hasMoreTokens();

            while (again)
            {
              temp = st2.nextToken();

              // 50 is more than the 12 ranks, so the move is unlimited in that direction.
              if (temp.equals("RANGE"))
                range[i] = 50;

              else if (temp.equals("STEP"))
                range[i] = 1;

              else if (temp.equals("JUMP2"))
                jump[i] = TRUE_VALUE;

              else if (temp.equals("LIONMOVE"))
                lion[i] = TRUE_VALUE;

              else if (! temp.equals("NONE"))
                JOptionPane.showMessageDialog(null,
                                    "Data file contains the move type: " + temp,
                                    "Invalid move type",
                                    JOptionPane.ERROR_MESSAGE );
              again = st2.hasMoreTokens();
            }
          }

          temp = st.nextToken();

          lionPower = false;
          crownPrince = false;
          finalRank = false;

          // Only one special flag is allowed per piece.
          if (temp.equals("LION"))
            lionPower = TRUE_VALUE;

          else if (temp.equals("FINALRANK"))
            finalRank = TRUE_VALUE;

          else if (temp.equals("CROWNPRINCE"))
            crownPrince = TRUE_VALUE;
          else if (! temp.equals("NOTHING"))
            JOptionPane.showMessageDialog(null,
                                "Data file contains the special type: " + temp,
                                "Invalid special type",
                                JOptionPane.ERROR_MESSAGE );

          value = (new Integer(st.nextToken())).intValue();

          // A repeated name replaces the earlier entry.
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
  /**
   * Returns null when the file could not be read.
   */
  public Hashtable accessPieces()
  {
    return (thePieces);
  }
}
