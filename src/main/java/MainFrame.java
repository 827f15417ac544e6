/*
 * Plays Chu Shogi in one window. Board clicks go through squareClicked to Board's selection and
 * move checks, and a finished move is applied by GeneratedMove. afterMove then updates the clocks,
 * sends the move to a network opponent, checks for the end of the game and starts the next turn.
 * Engine searches and network exchanges each run on their own thread, and startThen hands each
 * result back to the event thread. There, computerMoved and received drop any result whose thread
 * is no longer the one held in engine or transmitter. Clocks hold milliseconds, index 1 for Black
 * and 0 for White, and a one-second Swing timer runs them down.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The main window: the board, the status line and the two clocks, with the menus that join the
 * dialogs, the two engines, the network and the restart database.
 */
public class MainFrame extends JFrame implements ActionListener {

  /**
   * Side in pixels of one square, both in pieces.png and on the board at scale 1; paintComponent
   * cuts tile n from column n % 10 and row n / 10 of the image.
   */
  private static final int SQUARE = 35;
  /**
   * 60000 ms: the time allowed for each move once a side is in overtime, and also the bound under
   * which a reset-time move gets its clock restored.
   */
  private static final long OVERTIME = 60 * 1000;
  private static final String LOG_FILE = "chu.log";
  /**
   * One line per restartable game; createRestartTable numbers a new game one past the catalog's
   * line count.
   */
  private static final String CATALOG = "FILES/restart.catalog";

  // the game
  private Board board;
  /**
   * Each new move is built from this one, so it fixes whose turn it is and the move number;
   * newGame and openGame seed it with a move that precedes the first one to play.
   */
  private Move lastMove;
  /**
   * The move the side to move is building click by click; side() and the turn checks read whose
   * move it is from here.
   */
  private Move move;
  private Coordinates selected;
  private boolean gameOver;
  /**
   * True once a move has been made in this game; showStatus only then adds the last move, and
   * Time... restarts the clocks only while it is false.
   */
  private boolean moved;
  /**
   * Either "none" or the name of the handicap setup file; it is sent to the opponent as part of
   * the terms.
   */
  private String handicap = "none";
  private String setupFile = "board.data";

  // the window
  private Image piecesImage;
  private BoardPanel boardPanel;
  private JLabel status, statusMessage, blackClock, whiteClock;
  private JCheckBoxMenuItem editSquares, computerBlack, computerWhite, javaEngine, alwaysPromote,
    matingMode, suppressRepetition, extraCapture, showStatistics, showContinuation, logSearch,
    detailedLog, logStatistics, flipBoard, showLegalMoves, iPlayBlack, restartCapable;

  // settings handed to the dialogs and the engines
  private SearchParameters searchParms = new SearchParameters(3, 10, 40, 150, 150, 4, 3, 10000, 10000);
  private MemoryParameters memoryParms = new MemoryParameters(3, 1);
  private TimeParameters timeParms = new TimeParameters(3600000, 3600000, false, false);
  private HeaderParameters header = new HeaderParameters("1");

  // the clocks: [0] for White, [1] for Black, as in Board
  private long[] clock = new long[2];
  /**
   * The clock value at the start of each side's current turn, which afterMove restores for a quick
   * move when times are reset.
   */
  private long[] turnStart = new long[2];
  /**
   * Set when a side's main time runs out; from then on each of its moves gets OVERTIME.
   */
  private boolean[] overtime = new boolean[2];
  private Timer ticker;

  // the engine thread now searching, or null
  private Thread engine;

  // network play
  private Socket socket;
  /**
   * Kept so closeNetwork can close it, which ends an accept that is still waiting.
   */
  private ServerSocket serverSocket;
  private PrintWriter out;
  private BufferedReader in;
  /**
   * localBlack is the colour played at this end; while network is false, isLocal treats both
   * colours as local.
   */
  private boolean network, iAmServer, localBlack;
  // the exchange with the opponent now under way, or null
  private Transmitter transmitter;
  private String address = "localhost";
  private int port = 9959;

  // restart database
  private String driver = "org.h2.Driver";
  private String url = "jdbc:h2:./FILES/restart;AUTO_SERVER=TRUE";
  private String user = "sa";
  private String password = "";
  private Connection connection;
  /**
   * Table that logs this game's moves; restartNumber 0 means no logging, because transmit passes
   * restartNumber > 0.
   */
  private String restartTable;
  private int restartNumber;

  public MainFrame() {
    super("Chu Shogi");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        // Dropping the engine makes computerMoved ignore a search that ends after the window has
        // closed.
        ticker.stop();
        engine = null;
        closeNetwork();
      }
    });

    piecesImage = new ImageIcon("pieces.png").getImage();

    JMenuBar bar = new JMenuBar();
    JMenu game = new JMenu("Game");
    item(game, "New game");
    item(game, "New handicap game...");
    item(game, "Open...");
    item(game, "Save...");
    editSquares = check(game, "Edit squares");
    item(game, "Resign");
    item(game, "Exit");
    bar.add(game);

    JMenu players = new JMenu("Players");
    computerBlack = check(players, "Computer plays Black");
    computerWhite = check(players, "Computer plays White");
    javaEngine = check(players, "Use Java engine");
    alwaysPromote = check(players, "Always promote");
    matingMode = check(players, "Mating mode");
    suppressRepetition = check(players, "Suppress repetition checking");
    extraCapture = check(players, "Extra capture search");
    showStatistics = check(players, "Show statistics");
    showContinuation = check(players, "Show principal continuation");
    logSearch = check(players, "Log search");
    detailedLog = check(players, "Detailed log");
    logStatistics = check(players, "Log statistics");
    item(players, "Search parameters...");
    item(players, "Memory...");
    item(players, "Time...");
    bar.add(players);

    JMenu view = new JMenu("View");
    flipBoard = check(view, "Flip board");
    showLegalMoves = check(view, "Show legal moves");
    // Legal-move highlighting is on by default, and so is playing Black over the network.
    showLegalMoves.setSelected(true);
    bar.add(view);

    JMenu net = new JMenu("Network");
    iPlayBlack = check(net, "I play Black");
    iPlayBlack.setSelected(true);
    item(net, "Connect to opponent...");
    item(net, "Wait for opponent...");
    restartCapable = check(net, "Restart capable");
    item(net, "Restart game...");
    bar.add(net);

    JMenu help = new JMenu("Help");
    item(help, "Help...");
    bar.add(help);
    setJMenuBar(bar);

    boardPanel = new BoardPanel();
    getContentPane().add(boardPanel, BorderLayout.CENTER);

    // Three rows: turn and last move, a free message, then the two clocks side by side.
    JPanel south = new JPanel(new GridLayout(3, 1));
    status = new JLabel(" ");
    south.add(status);
    statusMessage = new JLabel();
    south.add(statusMessage);
    JPanel clocks = new JPanel(new GridLayout(1, 2));
    blackClock = new JLabel();
    whiteClock = new JLabel();
    clocks.add(blackClock);
    clocks.add(whiteClock);
    south.add(clocks);
    getContentPane().add(south, BorderLayout.SOUTH);

    // Fires on the event thread each second; tick subtracts a nominal 1000 ms rather than
    // measuring the time that has passed.
    ticker = new Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tick(1000);
      }
    });

    // The first game is set up before the timer starts, so board and move exist by the first tick.
    newGame(false, "board.data");
    ticker.start();
  }

  /**
   * Every menu item is routed to actionPerformed and recognised there by its text, so renaming an
   * item means changing the matching branch as well.
   */
  private void item(JMenu menu, String text) {
    JMenuItem mi = new JMenuItem(text);
    mi.addActionListener(this);
    menu.add(mi);
  }

  private JCheckBoxMenuItem check(JMenu menu, String text) {
    JCheckBoxMenuItem mi = new JCheckBoxMenuItem(text);
    mi.addActionListener(this);
    menu.add(mi);
    return mi;
  }

  /**
   * Check items with no branch of their own only toggle their state, which other code reads when
   * it needs it.
   */
  public void actionPerformed(ActionEvent e) {
    String c = e.getActionCommand();

    if (c.equals("New game")) {
      handicap = "none";
      newGame(false, "board.data");
    } else if (c.equals("New handicap game...")) {
      JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
      chooser.setFileFilter(new DotDataFileFilter("board", "Setup files"));
      // The short-circuit keeps handicap unchanged unless the chosen setup file was actually read.
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION
          && newGame(true, chooser.getSelectedFile().getPath()))
        handicap = chooser.getSelectedFile().getName();
    } else if (c.equals("Open...")) {
      JFileChooser chooser = gameChooser();
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        openGame(chooser.getSelectedFile());
    } else if (c.equals("Save...")) {
      // The header is edited before the file is chosen, so it is saved even when the save is then
      // cancelled.
      new HeaderDialog(this, header);
      JFileChooser chooser = gameChooser();
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        saveGame(chooser.getSelectedFile());
    } else if (c.equals("Resign")) {
      resign();
    } else if (c.equals("Exit")) {
      System.exit(0);
    } else if (c.equals("Search parameters...")) {
      new SearchDialog(this, searchParms);
    } else if (c.equals("Memory...")) {
      new MemoryDialog(this, memoryParms);
    } else if (c.equals("Time...")) {
      new TimeDialog(this, timeParms);
      // Before the first move the new allowances take effect at once.
      if (!moved)
        startClocks();
    } else if (c.equals("Connect to opponent...")) {
      // The dialog is filled with the terms this copy will offer; connect builds them again from
      // the same settings.
      InternetDialog d = new InternetDialog(this, address, port, handicap, setupFile,
        timeParms.getSuddenDeath(), timeParms.getResetTime(), iPlayBlack.isSelected(),
        showLegalMoves.isSelected(), "" + timeParms.getBlack(), "" + timeParms.getWhite());
      if (d.getResult() == 1)
        connect(d.getAddress(), d.getPort(), false);
    } else if (c.equals("Wait for opponent...")) {
      // Placeholder values only: the real terms come from the copy that connects, and offered
      // shows them.
      InternetDialog d = new InternetDialog(this, "<alternate>", port, handicap, setupFile,
        false, false, false, false, "0", "0");
      if (d.getResult() == 1)
        waitForOpponent(d.getPort(), false);
    } else if (c.equals("Restart game...")) {
      restartGame();
    } else if (c.equals("Help...")) {
      JFrame helpFrame = new JFrame("Chu Shogi Help");
      helpFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      helpFrame.getContentPane().add(new HtmlPanel("chu.html"));
      helpFrame.pack();
      helpFrame.setVisible(true);
    } else if (c.equals("Computer plays Black") | c.equals("Computer plays White")) {
      // Ticking a computer item starts the engine at once if it is now that side's turn and
      // nothing is searching.
      startComputerOnItsTurn();
    }
    boardPanel.repaint();
  }

  private JFileChooser gameChooser() {
    JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
    chooser.setFileFilter(new DotDataFileFilter("game", "Games"));
    return chooser;
  }

  // ---------------------------------------------------------------- the game

  /** a new game from a setup file; White moves first in a handicap game; false if unread */
  public boolean newGame(boolean whiteFirst, String file) {
    Board b;
    try {
      b = new Board(whiteFirst, file);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Unable to read " + file + ": " + e.getMessage(),
                                    "New game", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // a file it can't read Board has told of, leaving its cells empty
    if (b.getCell(0, 0) == null)
      return false;
    setupFile = file;
    board = b;
    // the move before the first: its successor is Black's move 1, or White's in a handicap game
    lastMove = whiteFirst ? new Move(true, 1) : new Move(false, 0);
    gameOver = false;
    moved = false;
    // Forgetting the engine makes computerMoved drop the result of any search still running.
    engine = null;
    startClocks();
    startTurn();
    return true;
  }

  /**
   * Both clocks go back to the full allowances and overtime is cleared; turnStart is set for the
   * side to move, so the clocks need a move to exist.
   */
  private void startClocks() {
    clock[1] = timeParms.getBlack();
    clock[0] = timeParms.getWhite();
    overtime[0] = false;
    overtime[1] = false;
    turnStart[side()] = clock[side()];
    showClocks();
  }

  /**
   * 1 for Black, 0 for White. Before the first freshMove, move is null and Black is assumed;
   * startTurn then sets turnStart for the real side.
   */
  private int side() {
    return move == null ? 1 : (move.isBlack() ? 1 : 0);
  }

  /** prepares the move of the side to move and starts the computer when it is its turn */
  private void startTurn() {
    freshMove();
    // Recorded so afterMove can tell how long this turn took when times are reset.
    turnStart[side()] = clock[side()];
    showStatus(null);
    boardPanel.repaint();
    startComputerOnItsTurn();
  }

  /** a new move for the side to move, with nothing selected */
  private void freshMove() {
    // The new move takes its side and number from lastMove; clearing the lighting removes any
    // squares lit by an earlier selection.
    move = new Move(lastMove);
    move.setInteractive(true);
    selected = null;
    board.clearLighting();
  }

  private void startComputerOnItsTurn() {
    // Only one search runs at a time: a running engine, or a game that is over, stops a new one.
    if (!gameOver & engine == null & isComputer(move.isBlack()))
      startComputer();
  }

  private boolean isLocal(boolean black) {
    return !network | black == localBlack;
  }

  private boolean isComputer(boolean black) {
    return isLocal(black) & (black ? computerBlack.isSelected() : computerWhite.isSelected());
  }

  private String name(boolean black) {
    return black ? "Black" : "White";
  }

  /**
   * The turn and last move are rebuilt from the game state on each call; a null message clears the
   * second line.
   */
  private void showStatus(String message) {
    String s;
    if (gameOver)
      s = "Game over.";
    else
      s = name(move.isBlack()) + " to move.";
    if (moved)
      s = s + " Last move: " + lastMove.notate();
    status.setText(s);
    statusMessage.setText(message == null ? "" : message);
  }

  /**
   * freshMove clears the selection and lighting, so nothing stays lit once the game is over.
   */
  private void endGame(String message) {
    gameOver = true;
    engine = null;
    freshMove();
    // an ended network game closes its connection; with our last move on its way, once that
    // exchange has ended (received)
    if (network & transmitter == null)
      closeNetwork();
    showStatus(message);
    boardPanel.repaint();
  }

  /** a click on a square, from the board panel */
  public void squareClicked(Coordinates c) {
    // Clicks that Coordinates maps outside the 12 by 12 board are ignored.
    if (!board.onBoard(c))
      return;
    // In edit mode the click opens the square editor whatever the turn; afterwards the move is
    // started over because the board may have changed.
    if (editSquares.isSelected()) {
      EditDialog d = new EditDialog(board, c, piecesImage, this);
      d.pack();
      d.setVisible(true);
      freshMove();
      boardPanel.repaint();
      return;
    }
    // Clicks count only on a live game with no search running, and only for a local side that a
    // person plays.
    if (gameOver | engine != null | !isLocal(move.isBlack()) | isComputer(move.isBlack()))
      return;

    // A move waiting for its second step is completed only when movePiece returns 4; any other
    // result puts back the copy, so the move is still pending.
    if (move.isPending()) {
      Move saved = move.replicate();
      if (board.movePiece(c, move, lastMove, 6) == 4)
        makeMove();
      else
        move = saved;
    } else if (selected != null && c.equals(selected)) {
      freshMove();
    } else if (board.getCell(c).piece() != null && board.getCell(c).isBlack() == move.isBlack()) {
      freshMove();
      if (board.selectPiece(c, move)) {
        selected = c;
        board.setLighting(c);
      }
    } else if (selected != null) {
      // a refused move leaves the move as it was before the click
      Move saved = move.replicate();
      int moveStatus = board.movePiece(c, move, lastMove, 6);
      // As this code treats movePiece's results, 2 finishes a move that may promote, 3 may leave a
      // second step to come, 4 is ready to make, and anything else is refused.
      if (moveStatus == 2) {
        promoteAndMove();
      } else if (moveStatus == 3) {
        // When the move stays pending, the squares for its second step are lit by the routine that
        // matches the piece's abbreviation; otherwise it ends here like a one-step move.
        move.setMovePending();
        if (move.isPending()) {
          String abbrev = move.getAbbrev();
          if (abbrev.equals("+DH"))
            board.hornedFalcon(move);
          else if (abbrev.equals("+DK"))
            board.soaringEagle(move);
          else
            board.lionMove2(move);
        } else {
          promoteAndMove();
        }
      } else if (moveStatus == 4) {
        makeMove();
      } else {
        move = saved;
      }
    }
    boardPanel.repaint();
  }

  /** a finished one-square move: promotion is decided, then the move is made */
  private void promoteAndMove() {
    Coordinates source = move.getSource();
    PieceRepresentation pr = board.getCell(source).piece();
    PieceRepresentation before = pr.replicate();
    Promotion p = pr.checkAndPromote(source, move.getStage1(), move.wasFirstCaptured(),
                                     !alwaysPromote.isSelected(), board.getPieces().accessPieces());
    if (p.isPromoted())
      move.setPromoted();
    else if (p.didNotPromote())
      move.setDidNotPromote();
    if (!makeMove())
      board.set(source, before);
  }

  /** makes the move on the board; false when the repetition rule refuses it */
  private boolean makeMove() {
    // Lighting is cleared before the move is made; on a refusal freshMove starts the move over and
    // the status line gives the reason.
    GeneratedMove g = new GeneratedMove(move, 0);
    board.clearLighting();
    if (!g.updatePosition(board)) {
      freshMove();
      showStatus("That move repeats a position: refused.");
      return false;
    }
    afterMove(move);
    return true;
  }

  /** the move is on the board: clocks, network, the end of the game, then the next turn */
  private void afterMove(Move m) {
    // Clocks are changed and moves sent only for local moves; a remote move's time was already set
    // from the opponent's report.
    int s = m.isBlack() ? 1 : 0;
    lastMove = m;
    moved = true;

    if (isLocal(m.isBlack())) {
      // In overtime each move renews the minute. Otherwise, with times reset, a move taking under
      // a minute gets its clock back: with turnStart 300000 and clock 270000, 30000 ms were used,
      // so the clock returns to 300000, while 90000 used would leave 210000.
      if (overtime[s])
        clock[s] = OVERTIME;
      else if (timeParms.getResetTime() & turnStart[s] - clock[s] < OVERTIME)
        clock[s] = turnStart[s];
      if (network)
        transmit(m.notate(), clock[s], false);
    }
    showClocks();

    // The end is checked before startTurn, so a finished game never starts a turn or an engine.
    checkEnd(m.isBlack());
    if (!gameOver)
      startTurn();
  }

  /** the game ends when the side not moving has no royal piece left, or only royal pieces */
  private void checkEnd(boolean mover) {
    // With the second test, a side down to only royal pieces loses only if the mover still has
    // others: for example 2 pieces that are both royal against 5 pieces with 1 royal is a win,
    // while two sides of only royal pieces play on.
    if (board.getCrownPrinces(!mover) == 0) {
      endGame(name(mover) + " wins: " + name(!mover) + " has no royal piece left.");
    } else if (board.getPiecesOnBoard(!mover) == board.getCrownPrinces(!mover)
               & board.getPiecesOnBoard(mover) != board.getCrownPrinces(mover)) {
      endGame(name(mover) + " wins: " + name(!mover) + " has only royal pieces left.");
    }
  }

  public void resign() {
    if (gameOver)
      return;
    // On the network it is always the local side that resigns, whoever is to move; offline it is
    // the side to move.
    if (network) {
      out.println("RESIGN");
      transmitter = null;   // RESIGN has gone out: nothing of ours is on its way
    }
    endGame(name(network ? localBlack : move.isBlack()) + " resigns.");
  }

  // ---------------------------------------------------------------- the computer

  private void startComputer() {
    final Thread search;
    boolean black = move.isBlack();

    // The Java engine is given only the depth and options; the other engine also gets the time
    // left, which is OVERTIME while in overtime.
    if (javaEngine.isSelected()) {
      search = new Computer1(searchParms.getPly(), board, lastMove, black,
                             extraCapture.isSelected(), showStatistics.isSelected());
    } else {
      int s = black ? 1 : 0;
      search = new Computer(lions(), board, lastMove, black, alwaysPromote.isSelected(),
                            matingMode.isSelected(), memoryParms.getMb(), memoryParms.getMr(),
                            showStatistics.isSelected(), suppressRepetition.isSelected(),
                            overtime[s] ? OVERTIME : clock[s], logSearch.isSelected(),
                            detailedLog.isSelected() ? 1 : 0, LOG_FILE, searchParms,
                            showContinuation.isSelected(), logStatistics.isSelected());
    }
    // engine is set before the thread starts, so computerMoved can match the result against it.
    engine = search;
    showStatus("Thinking...");
    startThen(search, new Runnable() {
      public void run() {
        computerMoved(search);
      }
    });
  }

  /** starts a thread and, when it has ended, runs then on the event thread */
  private void startThen(final Thread thread, final Runnable then) {
    thread.start();
    new Thread() {
      public void run() {
        try {
          thread.join();
        } catch (InterruptedException e) {}
        SwingUtilities.invokeLater(then);
      }
    }.start();
  }

  /**
   * Counts pieces abbreviated "Ln" or "+Ky" over all 144 squares, for the native engine.
   */
  private int lions() {
    int n = 0;
    for (int y = 0; y <= 11; y++) {
      for (int x = 0; x <= 11; x++) {
        PieceRepresentation pr = board.getPiece(x, y);
        if (pr != null && (pr.getAbbrev().equals("Ln") | pr.getAbbrev().equals("+Ky")))
          n++;
      }
    }
    return n;
  }

  private void computerMoved(Thread search) {
    NewPosition p;
    String message = null;

    // the result of a search begun before a new game is dropped
    if (search != engine)
      return;
    engine = null;

    if (search instanceof Computer) {
      Computer c = (Computer) search;
      // With statistics shown, the table size reported is 1.5 times 2 to the power Mb - 1, times
      // Mr, truncated: for Mb 3 and Mr 1 that is 1.5 * 4 * 1 = 6.
      p = c.get();
      if (showStatistics.isSelected()) {
        StatisticsDialog d = new StatisticsDialog(c.getFinalResult(), c.getSeconds(),
          c.getMilliSeconds(), c.getCount(), c.getExactScores(), c.getLowerCutoffs(),
          c.getUpperCutoffs(), c.getNearMisses(), c.getHashingCollisions(), c.getHashingErrors(),
          c.getReplacements(), c.getRepetitionCount(), c.getTranspositionEntries(),
          (int) (1.5F * ((int) Math.pow(2.0, (double) memoryParms.getMb() - 1)) * memoryParms.getMr()),
          c.getRetries(), c.getMaximumDepth(), this);
        d.pack();
        d.setVisible(true);
      }
      if (showContinuation.isSelected() && c.getPrinicpalContinuation() != null) {
        message = "Continuation:";
        String[] pc = c.getPrinicpalContinuation();
        for (int i = 0; i < pc.length; i++)
          message = message + " " + pc[i];
      }
    } else {
      Computer1 c = (Computer1) search;
      p = c.get();
      if (showStatistics.isSelected())
        message = c.getFinalResult();
    }

    // No position, or a position with no move, means the side to move had no legal move.
    if (p == null || p.getMove() == null) {
      endGame(name(move.isBlack()) + " has no legal move.");
      return;
    }
    // The engine's board replaces the one shown and is made interactive, with its lighting
    // cleared.
    board = p.getBoard();
    board.setInteractive(true);
    board.clearLighting();
    afterMove(p.getMove());
    // The message is shown after afterMove, because startTurn's showStatus(null) would otherwise
    // wipe it.
    if (message != null & !gameOver)
      showStatus(message);
  }

  // ---------------------------------------------------------------- the clocks

  /** the clock of the side to move runs down by ms */
  public void tick(long ms) {
    if (gameOver | board == null)
      return;
    int s = side();
    boolean black = move.isBlack();
    clock[s] = clock[s] - ms;
    // A clock never goes below zero. If the side is already in overtime, or sudden death is in
    // force, it loses; otherwise it gets a first minute of overtime.
    if (clock[s] <= 0) {
      clock[s] = 0;
      // the other copy of the program judges its own side's time
      if (isLocal(black)) {
        if (overtime[s] | timeParms.getSuddenDeath()) {
          // Only a sudden-death loss is sent as LOSTONTIME; the other copy reports it as a
          // resignation.
          if (network & timeParms.getSuddenDeath())
            out.println("LOSTONTIME");
          endGame(name(black) + " loses on time.");
        } else {
          overtime[s] = true;
          clock[s] = OVERTIME;
          showStatus(name(black) + " is in overtime: 60 seconds a move.");
        }
      }
    }
    showClocks();
  }

  private void showClocks() {
    blackClock.setText("Black " + new TimeValue(clock[1]).formatHMS() + (overtime[1] ? " overtime" : ""));
    whiteClock.setText("White " + new TimeValue(clock[0]).formatHMS() + (overtime[0] ? " overtime" : ""));
  }

  // ---------------------------------------------------------------- save and open

  public void saveGame(File f) {
    try {
      PrintWriter w = new PrintWriter(new FileWriter(f));
      w.println(header.getFormat());
      w.println(header.getBlack());
      w.println(header.getWhite());
      w.println(header.getComment1());
      w.println(header.getComment2());
      w.println(header.getComment3());
      w.println(header.getComment4());
      w.println(header.getComment5());
      w.println((move.isBlack() ? "B " : "W ") + move.getNumber());
      w.println(board.forsyth(true, true));
      w.close();
      showStatus("Saved " + f.getName());
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void openGame(File f) {
    try {
      BufferedReader r = new BufferedReader(new FileReader(f));
      // Fields change only after the whole file has been read and the Board built, so a file that
      // fails earlier leaves the current game unchanged.
      HeaderParameters h = new HeaderParameters(r.readLine());
      h.setBlack(r.readLine());
      h.setWhite(r.readLine());
      h.setComment1(r.readLine());
      h.setComment2(r.readLine());
      h.setComment3(r.readLine());
      h.setComment4(r.readLine());
      h.setComment5(r.readLine());
      StringTokenizer st = new StringTokenizer(r.readLine());
      boolean black = st.nextToken().equals("B");
      int number = Integer.parseInt(st.nextToken());
      String position = "";
      for (int i = 0; i < 12; i++)
        position = position + r.readLine().trim();
      r.close();
      board = new Board(position, true);
      header = h;
      // For "B 5", lastMove becomes White's move 4, which precedes Black's move 5; for "W 5" it
      // becomes Black's move 5, as in newGame's (false, 0) and (true, 1).
      lastMove = black ? new Move(false, number - 1) : new Move(true, number);
      gameOver = false;
      moved = false;
      engine = null;
      startClocks();
      checkEnd(!black);   // a saved game may have ended
      if (!gameOver)
        startTurn();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Unable to open " + f.getName() + ": " + e,
                                    "Open", JOptionPane.ERROR_MESSAGE);
    }
  }

  // ---------------------------------------------------------------- network play

  private String terms() {
    return "TERMS\t" + handicap + "\t" + setupFile + "\t" + timeParms.getSuddenDeath() + "\t"
      + timeParms.getResetTime() + "\t" + iPlayBlack.isSelected() + "\t"
      + showLegalMoves.isSelected() + "\t" + timeParms.getBlack() + "\t" + timeParms.getWhite();
  }

  /** connects to a waiting copy and sends the terms; restarting, the game is already replayed */
  public void connect(final String address, final int port, final boolean restart) {
    this.address = address;
    this.port = port;
    final String terms = terms();
    showStatus("Connecting to " + address + ":" + port + "...");
    // Socket work runs off the event thread, and its outcome is handed back through invokeLater.
    new Thread() {
      public void run() {
        try {
          final Socket s = new Socket(address, port);
          // Autoflush sends each println at once.
          final PrintWriter o = new PrintWriter(s.getOutputStream(), true);
          final BufferedReader i = new BufferedReader(new InputStreamReader(s.getInputStream()));
          o.println(terms);
          final String reply = i.readLine();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (reply == null || !reply.startsWith("ACCEPT")) {
                close(s);
                showStatus("The opponent rejected the game.");
                return;
              }
              // "ACCEPT " is 7 characters, so "ACCEPT 12" gives restart number 12, and 0 when the
              // other side logs nothing.
              restartNumber = Integer.parseInt(reply.substring(7).trim());
              startNetworkGame(s, o, i, false, iPlayBlack.isSelected(), terms, restart);
            }
          });
        } catch (IOException e) {
          showStatusLater("Connection failed: " + e.getMessage());
        }
      }
    }.start();
  }

  /** waits on the port for one connection, without freezing the window */
  public void waitForOpponent(final int port, final boolean restart) {
    this.port = port;
    showStatus("Waiting for an opponent on port " + port + "...");
    new Thread() {
      public void run() {
        try {
          serverSocket = new ServerSocket(port);
          final Socket s = serverSocket.accept();
          // Only one connection is taken; the listening socket is closed straight after accept.
          serverSocket.close();
          final PrintWriter o = new PrintWriter(s.getOutputStream(), true);
          final BufferedReader i = new BufferedReader(new InputStreamReader(s.getInputStream()));
          final String terms = i.readLine();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              offered(s, o, i, terms, restart);
            }
          });
        } catch (IOException e) {
          showStatusLater("Waiting failed: " + e.getMessage());
        }
      }
    }.start();
  }

  /** a message from a network thread, shown on the event thread */
  private void showStatusLater(final String message) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        showStatus(message);
      }
    });
  }

  /** the waiting side shows the terms it was sent and answers ACCEPT or REJECT */
  private void offered(Socket s, PrintWriter o, BufferedReader i, String terms, boolean restart) {
    String[] t = terms == null ? new String[0] : terms.split("\t");
    // A missing line, or fewer than 9 fields, closes the connection without an answer.
    if (t.length < 9) {
      close(s);
      showStatus("The opponent sent no terms.");
      return;
    }
    boolean opponentBlack = Boolean.parseBoolean(t[5]);
    // On a restart the terms are accepted without the dialog, and restartNumber stays the one
    // restartGame chose.
    if (!restart) {
      // The dialog shows the offered terms from this side, so the colour is the reverse of the
      // opponent's.
      InternetDialog d = new InternetDialog(this, "<server>", port, t[1], t[2],
        Boolean.parseBoolean(t[3]), Boolean.parseBoolean(t[4]), !opponentBlack,
        Boolean.parseBoolean(t[6]), t[7], t[8]);
      if (d.getResult() != 1) {
        o.println("REJECT");
        close(s);
        showStatus("Game rejected.");
        return;
      }
      restartNumber = 0;
      if (restartCapable.isSelected())
        createRestartTable();
    }
    // The number tells the connector which table logs the game; the server plays the colour the
    // opponent does not.
    o.println("ACCEPT " + restartNumber);
    startNetworkGame(s, o, i, true, !opponentBlack, terms, restart);
  }

  private void startNetworkGame(Socket s, PrintWriter o, BufferedReader i, boolean server,
                                boolean black, String terms, boolean restart) {
    String[] t = terms.split("\t");
    socket = s;
    out = o;
    in = i;
    network = true;
    iAmServer = server;
    localBlack = black;
    // A new game takes the times and board from the terms; a restart keeps the board that replay
    // has already built.
    if (!restart) {
      timeParms.setSuddenDeath(Boolean.parseBoolean(t[3]));
      timeParms.setResetTime(Boolean.parseBoolean(t[4]));
      timeParms.setBlack(Long.parseLong(t[7]));
      timeParms.setWhite(Long.parseLong(t[8]));
      showLegalMoves.setSelected(Boolean.parseBoolean(t[6]));
      handicap = t[1];
      if (handicap.equals("none"))
        newGame(false, "board.data");
      else
        newGame(true, t[2]);
      // A logged game is recorded in the restart catalog with this end's own view of the terms.
      if (restartNumber > 0) {
        restartTable = "RESTART" + restartNumber;
        RestartCatalog rc = new RestartCatalog(this, restartNumber, server ? "<server>" : address,
          port, timeParms.getSuddenDeath(), timeParms.getResetTime(), localBlack, handicap);
        rc.setVisible(true);
      }
    }
    // the side not moving first waits for the first move
    if (!isLocal(move.isBlack()))
      transmit(null, 0, true);
    else
      startComputerOnItsTurn();
    showStatus("Network game: you play " + name(localBlack) + ".");
  }

  /** sends a local move (or nothing) and waits for the reply on a Transmitter */
  private void transmit(String notation, long time, boolean noTransmission) {
    // With noTransmission true the Transmitter only waits for the opponent's move; it is kept in
    // transmitter so received can spot a reply to an exchange that was dropped.
    final Transmitter t = new Transmitter(out, in, notation, time, noTransmission,
      restartNumber > 0, iAmServer, connection, restartTable);
    transmitter = t;
    startThen(t, new Runnable() {
      public void run() {
        received(t);
      }
    });
  }

  /** the opponent's reply: a move to make, or the end of the game */
  private void received(Transmitter t) {
    String m = t.getMove();
    // an exchange of a closed connection is over
    if (t != transmitter)
      return;
    transmitter = null;
    // If the game ended while our last move was still on its way, the connection is closed now
    // that the exchange is over.
    if (gameOver) {
      closeNetwork();
      return;
    }
    if (m.equals("BROKEN")) {
      closeNetwork();
      endGame("The connection is lost.");
      return;
    }
    if (m.equals("RESIGNED")) {
      endGame(name(localBlack) + " wins: the opponent resigned or lost on time.");
      return;
    }
    // The remote move is parsed against lastMove, and its lion capture is marked while the
    // captured pieces are still on the board.
    Move remote = new Move(lastMove);
    remote.parse(m);
    markLionCapture(remote);
    // The opponent's reported time sets its clock before the move is checked.
    clock[remote.isBlack() ? 1 : 0] = t.getTime();
    if (!new GeneratedMove(remote, 0).updatePosition(board)) {
      endGame("The opponent's move " + m + " is refused.");
      return;
    }
    afterMove(remote);
  }

  /** a non-lion that takes a Lion is marked for the next move's check, as movePiece does */
  private void markLionCapture(Move m) {
    String a = m.getAbbrev();
    if (a.equals("Ln") | a.equals("+Ky"))
      return;
    // A Lion on the first square, or on the second square of a two-step move with a capture there,
    // sets the flag; the board must not yet show the move.
    boolean lion = m.wasFirstCaptured() && isLion(m.getStage1());
    if (m.squares() == 2 && m.wasSecondCaptured() && isLion(m.getStage2()))
      lion = true;
    m.setLionCaptured(lion);
  }

  private boolean isLion(Coordinates c) {
    PieceRepresentation pr = board.getCell(c).piece();
    return pr != null && (pr.getAbbrev().equals("Ln") | pr.getAbbrev().equals("+Ky"));
  }

  private void close(Socket s) {
    try {
      s.close();
    } catch (IOException e) {}
  }

  private void closeNetwork() {
    // With network false, isLocal treats both sides as local again.
    network = false;
    transmitter = null;
    try {
      if (serverSocket != null)
        serverSocket.close();
      if (socket != null)
        socket.close();
    } catch (IOException e) {}
    socket = null;
  }

  // ---------------------------------------------------------------- restart

  private boolean openDatabase(boolean attach) {
    // When attaching, the driver, user and URL stay as they are and only the password is taken
    // from the dialog.
    DatabaseDialog d = new DatabaseDialog(this, driver, user, password, url, attach);
    if (!attach) {
      driver = d.getDriver();
      user = d.getUser();
      url = d.getURL();
    }
    password = d.getPassword();
    try {
      // Loads the JDBC driver class by name before connecting.
      Class.forName(driver);
      connection = DriverManager.getConnection(url, user, password);
      return true;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Unable to open the database: " + e.getMessage(),
                                    "Database", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /** the waiting side numbers the game after the catalog's lines and makes its table */
  private void createRestartTable() {
    if (!openDatabase(false))
      return;
    try {
      LineNumberReader r = new LineNumberReader(new FileReader(CATALOG));
      while (r.readLine() != null);
      int n = r.getLineNumber() + 1;
      r.close();
      Statement st = connection.createStatement();
      st.executeUpdate("CREATE TABLE RESTART" + n + " (MOVE VARCHAR(100), TIME BIGINT)");
      st.close();
      restartNumber = n;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "Unable to make the restart table: " + e.getMessage(),
                                    "Database", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void restartGame() {
    RestartIndex index = new RestartIndex(this, new File(CATALOG));
    index.setVisible(true);
    // Number 0 means no game was chosen from the index.
    if (index.getNumber() == 0 || !openDatabase(true))
      return;
    // the game's own terms, as RestartCatalog wrote them, come before the date
    String terms = index.getLine().substring(0, index.getLine().indexOf(" Commencement date: "));
    restartNumber = index.getNumber();
    // The handicap is the text between " Handicap is " and the time rule that follows it: "...
    // Handicap is none Overtime is used ..." gives "none".
    if (!replay("RESTART" + restartNumber,
                terms.replaceFirst(".*? Handicap is (.*?) (Sudden Death is in force|Overtime is used) .*", "$1")))
      return;
    // The time rules and the colour come from the same catalog text, before the connection is made
    // again.
    timeParms.setSuddenDeath(terms.contains(" Sudden Death is in force "));
    timeParms.setResetTime(terms.contains(" Times are reset for quick moves "));
    iPlayBlack.setSelected(terms.endsWith(" I am Black"));
    if (index.getAddress().equals("<server>"))
      waitForOpponent(index.getPort(), true);
    else
      connect(index.getAddress(), index.getPort(), true);
  }

  /** replays the logged moves on a new game of that handicap; each move's time sets its side's clock */
  public boolean replay(String table, String handicap) {
    if (!(handicap.equals("none") ? newGame(false, "board.data") : newGame(true, handicap)))
      return false;
    this.handicap = handicap;
    restartTable = table;
    try {
      Statement st = connection.createStatement();
      ResultSet rs = st.executeQuery("SELECT * FROM " + table);
      // Each row holds a move's notation and the clock its side had after it; updatePosition's
      // result is not checked here.
      while (rs.next()) {
        Move m = new Move(lastMove);
        m.parse(rs.getString(1));
        markLionCapture(m);
        new GeneratedMove(m, 0).updatePosition(board);
        lastMove = m;
        moved = true;
        clock[m.isBlack() ? 1 : 0] = rs.getLong(2);
      }
      st.close();
    } catch (SQLException e) {
      JOptionPane.showMessageDialog(this, "Unable to replay the game: " + e.getMessage(),
                                    "Database", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    showClocks();
    startTurn();
    return true;
  }

  // ---------------------------------------------------------------- the board

  /** the board, scaled by the window's size; squares are 35 pixels at factor 1 */
  class BoardPanel extends JPanel {
    BoardPanel() {
      // At scale 1 the panel asks for 444 by 442 pixels: 12 squares of 35 plus a margin.
      setPreferredSize(new Dimension(12 * SQUARE + 24, 12 * SQUARE + 22));
      setBackground(new Color(0xC8, 0xA8, 0x70));
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          // The click point is turned into a square with the same flip and scale used for
          // painting.
          squareClicked(new Coordinates(e.getPoint(), flipBoard.isSelected(), factor()));
        }
      });
    }

    /**
     * The smaller ratio keeps the whole board inside the panel: at 888 by 600 the ratios are 2.0
     * and about 1.36, so 1.36 is used.
     */
    float factor() {
      return Math.min(getWidth() / (float) (12 * SQUARE + 24),
                      getHeight() / (float) (12 * SQUARE + 22));
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      float f = factor();
      int side = (int) (SQUARE * f);
      // The label font is a third of the square, but never below 8 points.
      g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, side / 3)));
      FontMetrics fm = g.getFontMetrics();
      for (int y = 0; y <= 11; y++) {
        for (int x = 0; x <= 11; x++) {
          Cell cell = board.getCell(x, y);
          Point p = new Coordinates(x, y, flipBoard.isSelected(), f).target();
          // An empty square shows tile 78, which is cut from x 280, y 245 of the image; a piece
          // shows its graphic number less one.
          int tile = cell.piece() == null ? 78 : cell.getGraphic() - 1;
          int sx = (tile % 10) * SQUARE, sy = (tile / 10) * SQUARE;
          g.drawImage(piecesImage, p.x, p.y, p.x + side, p.y + side, sx, sy, sx + SQUARE, sy + SQUARE, this);
          // Squares with lighting get a translucent green overlay, but only while Show legal moves
          // is ticked.
          if (showLegalMoves.isSelected() & cell.getLighting() != 0) {
            g.setColor(new Color(0, 160, 0, 90));
            g.fillRect(p.x, p.y, side, side);
          }
          if (selected != null && selected.x() == x & selected.y() == y) {
            g.setColor(new Color(0, 0, 255, 90));
            g.fillRect(p.x, p.y, side, side);
          }
          g.setColor(Color.darkGray);
          g.drawRect(p.x, p.y, side, side);
          if (cell.piece() != null) {
            String a = cell.piece().getAbbrev();
            // Black's labels are drawn in black and White's in dark red.
            g.setColor(cell.isBlack() ? Color.black : new Color(0xB0, 0, 0));
            g.drawString(a, p.x + (side - fm.stringWidth(a)) / 2, p.y + (side + fm.getAscent()) / 2 - 2);
          }
        }
      }
    }
  }
}
