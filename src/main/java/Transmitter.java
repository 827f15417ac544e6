/*
 * Runs one network exchange of a game on its own thread: it optionally sends this side's move and
 * time as a MOVE line, then blocks reading the opponent's single reply line. The reply is parsed
 * into the move and time fields, which callers read through getMove and getTime once the thread
 * has finished. Resignation, loss on time and failures are encoded as the marker strings RESIGNED
 * and BROKEN. When restart logging is enabled and this side is the server, both sent and received
 * moves are inserted into a database table.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class Transmitter extends Thread {
    private String move;
    private String time;
    private PrintWriter outSocket;
    private BufferedReader inSocket;
    private boolean noTransmission;
    private boolean restartCapable;
    private boolean iAmServer;
    private Connection databaseConnection;
    private String restartTable;
    
    public Transmitter(PrintWriter outSocket,BufferedReader inSocket,
                    String move,long time,boolean noTransmission,boolean restartCapable,
                    boolean iAmServer,Connection databaseConnection,String restartTable) {
        this.move=move;
        // Held as text so it can be sent as is and later replaced by the received time or a marker
        // string.
        this.time=new Long(time).toString();
        this.outSocket=outSocket;
        this.inSocket=inSocket;
        this.noTransmission=noTransmission;
        this.restartCapable=restartCapable;
        this.iAmServer=iAmServer; 
        this.databaseConnection=databaseConnection;
        this.restartTable=restartTable;
    }

    public void run() {
        String line=null;
        int timePosition=0;
        String errorMessage=null;
    

        if (!noTransmission) {
        // Outgoing format is MOVE <move> TIME <millis>, the same form the reply is parsed from
        // below.
        outSocket.println(new StringBuffer().append("MOVE ").append(move).append(" ").append("TIME").append(" ").append(time).toString());
        // Only the server side of a restart-capable game logs, here for the outgoing move and
        // again below for the received one.
        if (restartCapable & iAmServer) logForRestart(move,time);
        }
        try {
            line=inSocket.readLine();      
            // A null line means the stream ended, so the opponent's connection is treated as lost.
            if (line==null) {
                move="BROKEN";
                time="BROKEN";
                JOptionPane.showMessageDialog(null,"Lost Connection","The enemy has gone away",JOptionPane.WARNING_MESSAGE);
                return;

            }
            if (!line.startsWith("MOVE")) {
                // LOSTONTIME maps to the same RESIGNED marker as a resignation, so callers see
                // both as the opponent conceding.
                if (line.equals("RESIGN")) {
                    JOptionPane.showMessageDialog(null,"Resignation","The enemy has resigned",JOptionPane.INFORMATION_MESSAGE);
                    move="RESIGNED";
                    time="RESIGNED";
                } else if (line.equals("LOSTONTIME")) {
                    JOptionPane.showMessageDialog(null,"You win!","The enemy has lost on time",JOptionPane.INFORMATION_MESSAGE);
                    move="RESIGNED";
                    time="RESIGNED";    
                } else {
                    errorMessage="Message was not MOVE or RESIGN or LOSTONTIME - got ".concat(line);
                    JOptionPane.showMessageDialog(null,errorMessage,"Logic Error",JOptionPane.ERROR_MESSAGE);
                    move="BROKEN";
                    time="BROKEN";
                }
                return;
            }
            // line has the form "MOVE <move> TIME <time>"
            timePosition=line.indexOf("TIME");
            // Move text runs from after "MOVE " up to TIME and keeps the separating space: for
            // MOVE abc TIME 1234, indexOf gives 9, move is "abc " and time is "1234".
            move=line.substring(5,timePosition);
            time=line.substring(timePosition+5);
            if (restartCapable & iAmServer) logForRestart(move,time);
            return;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,"I/O Exception",e.getMessage(),JOptionPane.ERROR_MESSAGE);
            move="BROKEN";
            time="BROKEN";
      }
    }
    
    public String getMove() {
        return move;
    }
    public long getTime() {
        // Both markers map to -1; any other text is parsed, and parsing throws
        // NumberFormatException if the text is not a number.
        if (time.equals("RESIGNED")|time.equals("BROKEN")) return -1;
        return Long.parseLong(time);
        }
        
    /**
     * Inserts one (move, time) row into restartTable; the time text must parse as a long. SQL and
     * parse failures are reported in a dialog instead of being thrown, and the statement is closed
     * in finally whether or not the insert worked.
     */
    public void logForRestart(String move,String time) {
        PreparedStatement st=null;
        String updateText=null;
        try {
            updateText=new StringBuffer().append("INSERT INTO ").append(restartTable).append(" ").append("VALUES (?, ?);").toString();
            st=databaseConnection.prepareStatement(updateText);
            st.setString(1,move);
            st.setLong(2,Long.parseLong(time));
            st.executeUpdate();
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null,"Move was not logged: ".concat(e.getMessage()),"SQL Error",JOptionPane.ERROR_MESSAGE);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null,"Move was not logged: "+e.getMessage(),"SQL Error",JOptionPane.ERROR_MESSAGE);
        } finally {
            try {
                if (st!=null) st.close();
            } catch (SQLException e) {}
        }
    } 
}
