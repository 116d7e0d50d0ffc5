/*
 * Runs a vocabulary quiz in a small undecorated always-on-top window: it shows a word or one of
 * its translations, checks the typed answer against the loaded dictionary, and then moves on to
 * the next term. The constructor builds the menus, reads config.properties, loads the main
 * dictionary and two helper word lists, and asks the first question. Each answer goes from the
 * shared key listener through checkAnswer to right or wrong, and then refresh, which schedules the
 * next askQuestion. One java.util.Timer runs every background task: the help countdown (HelpTask),
 * the delayed refresh, the tray countdown (SystemTrayTask) and periodic extended questions. When
 * the window is iconified, questions move to a small popup that slides up from the corner of the
 * screen, and extended questions read files from the extended directory.
 */
package norretro;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Single frame that owns all quiz state: the dictionaries, counters, localized strings, menu items
 * and timer tasks. Menu, key and mouse handlers run on the Swing event thread, while the shared
 * Timer thread runs the help, refresh, tray and extended-question tasks. The methods that change
 * question state are synchronized on this frame.
 */
public class Reminder extends JFrame {

    /**
     * Compared for plain string equality with the version token that checkForUpdatesOnline reads
     * from the web page, after that token's last dot-part is cut off. Any difference, older or
     * newer, is reported as a new version.
     */
    static final String currentVersion = "1.6.6";
    /** Message shown in "About program" */
    final static String ABOUT_MESSAGE =
            "Words Reminder (Odpytywacz Słówek), v " + currentVersion + " \nCopyright (C) 2007, John Doe"
            + "\n\nThe official site: http://project.example/\nCheck it regularly for updates."
            + "\n\nThis program is free software licensed under the GPL license. \nBut if you use it, please send me"
            + " a card or an e-mail: john.doe@mail.example"
            + "\n\nTen program jest darmowy, na licencji GPL.\n"
            + "Jesli jednak go używasz, przyślij mi kartke lub e-mail: john."
            + "doe@mail.example\n";
    /** Add-to-dictionary mode: keep asking for further words */
    private static final int ADD_MANY_WORDS = 0;
    /** Question type: ask about first (generally unknown) language */
    private static final int FIRST_LANGUAGE = 1;
    /** Question type: ask about second language */
    private static final int SECOND_LANGUAGE = 2;
    /** Question type: extended question */
    private static final int EXTENDED = 3;
    /** Maximum number of entries in the history */
    private static final int MAX_HISTORY_SIZE = 20;
    /** Normal operation mode */
    private static final int MODE_NORMAL = 0;
    /** Mode in which the program is constantly working in system tray */
    private static final int MODE_SYSTEM_TRAY = 1;
    /** Word / translation separator */
    public static String termSeparator = "=";
    /** Extended test separator - begin */
    public static String extendedSeparatorFirst = "==";
    /** Extended test separator - end */
    public static String extendedSeparatorSecond = "::";
    /** Separator between several translations */
    public static String translationSeparator = ";";
    /** Line number: used in eror messages */
    static String lineNrString;
    /** About menu string */
    private String aboutMenuString;
    /** "Usage" menu string */
    private String usageMenuString;
    /** "About" menu item */
    private JMenuItem aboutMI;
    /** "Usage" menu item */
    private JMenuItem usageMI;
    /** "Check for updates" menu item */
    private JMenuItem checkUpdatesMI;
    /** "Menu" button */
    private JButton menuButton;
    /** Whether the "add many words" dialog is opened */
    private boolean addingToDictionary;
    /** "Add many words" menu item */
    private JMenuItem addToDictionaryMI;
    
    
    /** Mode of the "Add to dictionary" action */
    private int addToDictionaryMode = ADD_MANY_WORDS;
    /** "Add many words" menu item string */
    private String addToDictionaryString;
    /** "Always on top" menu string */
    private String alwaysOnTopString;
    /** "Always on top" menu item */
    private JCheckBoxMenuItem alwaysOnTopMI;
    /** "Center window" menu item */
    private JCheckBoxMenuItem centerMI;
    /** Answer field with the help timer bar */
    private TimerTextField answerTextField = new TimerTextField(20);
    /** "Ask both languages" menu string */
    private String askBothLanguagesString;
    /** How long the help is shown (in seconds) */
    private int helpDuration = 3;
    /** "Odpytuj tylko z pierwszego języka" menu string */
    private String askOnlyFirstLanguageString;
    /** "Odpytuj tylko z drugiego języka" menu string */
    private String askOnlySecondLanguageString;
    /** "Ask questions from system tray every X minutes" string */
    private String askQuestionsWhenInSystemTrayEveryXMinutesString;
    /** "Do not ask questions from system tray" string */
    private String askNoQuestionsWhenInSystemTrayString;
    /** Bad dictionary format message, part 1 */
    String badFormatString1;
    /** Bad dictionary format message, part 2 */
    String badFormatString2;
    /** "Bad answer" string */
    private String badAnswerString;
    /** "Bad answer" string (used in extended questions) */
    private String badAnswerString2;
    /** Error string used when there are no extended files, but the program is set to use them */
    private String noExtendedFilesErrorString;
    /** Ask both languages menu item */
    private JRadioButtonMenuItem bothLanguagesMI;
    /** "Change language" string */
    private String changeLanguageMenuString;
    /** "Codowanie UTF8" string */
    private String codingUTF8String;
    /** "Kodowanie Windows1250" string */
    private String codingWindows1250String;
    /** Configuration file in the default catalog */
    private String configFileName = "config.properties";
    /** Error message when the configuration file is corrupted */
    private String configurationLoadingError;
    /** Correct answersstatistics */
    private String correctAnswersString;
    /** Windows1250 encoding menu item */
    private JMenuItem cp1250MI;
    /** Current question string */
    private String currentQuestion;
    /** Current term (being asked) */
    private ITerm currentTerm;
    /** Dictionary viewed in a particular moment in time */
    private IDictionary dictionary;
    /** Dictionary: terms already learnt (these are not asked) */
    private IDictionary alreadyLearntDictionary;
    /** Dictionary with terms to be asked more often */
    private IDictionary frequentVocabularyDictionary;
    /** Header of error message connected with dictionary */
    String dictionaryFileErorString1;
    /** Header of error message connected with dictionary */
    String dictionaryFileErorString2;
    /** Message shown when dictionary is empty */
    private String dictionaryIsEmptyErrorString;
    /** Dictionary file which the program is currently working on */
    private String dictionaryFileName = "dictionary.txt";
    /** Font for question and answer */
    private Font textFont;
    /** Encoding */
    private String encoding = "UTF-8";
    /** Menu string - example of word and translation */
    private String enterTermExampleString;
    /** Menu string - enter word */
    private String enterTermString;
    /** Exit menu item */
    private JMenuItem exitMI;
    /** Exit menu string */
    private String exitString;
    /** File menu */
    private JMenu fileMenu;
    /** File menu unique string */
    private String fileMenuString;
    /** Ask first language menu item */
    private JRadioButtonMenuItem firstLanguageMI;
    /** Prefix shown before a correct answer */
    private String goodAnswerString;
    /** Message shown after a fully correct extended answer */
    private String goodAnswerString2;
    /** Help button */
    private JButton helpButton;

    /** Pause button */
    private JButton pauseButton;
    /** Help menu */
    private JMenu helpMenu;
    /** Help menu unique string */
    private String helpMenuString;
    /** Task showing help */
    private HelpTask helpTask;
    /**
     * Counts seconds while the window sits in the system tray and asks a question when the
     * configured number of minutes is reached. It is null outside tray mode and is always
     * cancelled before it is replaced, so at most one such task runs.
     */
    private SystemTrayTask systemTrayTask;
    /** Vocabulary history */
    private HistoryCollection<ITerm> historyVocabulary = new HistoryCollection<ITerm>(MAX_HISTORY_SIZE);
    /** Vocabulary menu */
    private JMenu historyVocabularyMenu;
    /** Vocabular menu string */
    private String historyVocabularyMenuString;
    /** Menu items where the terms are stored */
    private TermMenuItem[] historyVocabularyMI;
    /** Image used as icon and later in message boxes */
    private Image image;
    /** Image used in system tray */
    private Image trayImage;
    /** Icon used as icon and later in message boxes */
    private ImageIcon imageIcon;
    /** Icon in the system tray */
    private TrayIcon trayIcon;
    /** Incorrect answers statistics string */
    private String incorrectAnswersString;
    /** Language option */
    private boolean languageIsEnglish = true;
    /** Should the program be always in the center of the screen */
    private boolean center = true;
    /** Change language menu item */
    private JCheckBoxMenuItem languageMI;
    /** Last directory used for opening a dictionary */
    private String lastPath = ".";
    /** Load dictionary menu item */
    private JMenuItem loadDictionaryMI;
    /** Menu item that shows number slider */
    private SliderMenuItem systemTrayFrequencySMI;
    /** Load dictionary menu string */
    private String loadDictionaryString;
    /** Menu bar */
    private JMenuBar menuBar;
    /** Should menu bar be visible? */
    private boolean menuBarVisible;
    /** Options menu */
    private JMenu optionsMenu;
    /** "Options" string */
    private String optionsMenuString;
    /** Label presenting the question */
    private MyLabel questionLabel = new MyLabel("", 350);
    /** Utility random generator */
    private Random random = new Random();
    /** Is an answer being presented just now (waiting for the next question)? */
    private boolean refreshing;
    /** Task used to present another term */
    private TimerTask refreshTask;
    /** Number of questions asked */
    private int questionsAsked;
    /** Number of right answers */
    private int rightAnswers;
    /** Save changes string */
    private String saveChangesString;
    /** Save changes menu item */
    private JMenuItem saveMI;
    /** Ask second language menu item */
    private JRadioButtonMenuItem secondLanguageMI;
    /** Show help after x seconds */
    private String showHelpAfterXSecondsString;
    /** Help duration: how long help lasts (the bar on text field) - string */
    private String helpDurationXString;
    /** Show help after x secods (delay) */
    private int showHelpDelay = 20;
    /** Menu item that shows a hint */
    private JMenuItem showHelpNowMI;
    /** "Ask extended question now" menu item */
    private JMenuItem showExtendedQuestionNowMI;
    /** Menu string: "Ask extended question now" */
    private String showExtendedQuestionNowString;
    /** Menu string - show help now */
    private String showHelpNowString;
    /** Do not show help after X seconds */
    private String showNoHelpString;
    /** The main application window */
    public JFrame thisFrame = this;
    /** Menu item string - center */
    private String centerString;
    /** Timer used for various tasks (mainly help) */
    private Timer timer = new Timer();
    /** Title string (the basic one) */
    private String titleString;
    /** Overall number of answered questions */
    private String totalAnsweredQuestionsString;
    /** UTF-8 encoding menu item */
    private JMenuItem utf8MI;
    /** Dictionary file name specified as application call parameter */
    private String wantedDictionaryFileName;
    /** Kind of question currently asked - default is a word translation */
    private int currentQuestionType = FIRST_LANGUAGE;
    /** Number of wrong answers */
    private int wrongAnswers;
    /** Filter used to detect .txt files in the extended questions catalog */
    private FilenameFilter filenameFilter;
    /** Is the extended English test just taking place? */
    private boolean grammarQuestionOngoing;
    /** "Check" string used in extended questions */
    private String checkExtendedString;
    /** "Help" string used in extended questions */
    private String helpExtendedString;
    /** "Next" string used in extended questions */
    private String nextExtendedString;
    /** "Exit" string used in extended questions */
    private String exitExtendedString;
    /** Extended question frequency string */
    private String extendedQuestionFrequencyString;
    /** Number slider used to choose how often extended questions pop up */
    private SliderMenuItem extendedQuestionFrequencySMI;
    /** Slider that shows how long help should last */
    private SliderMenuItem helpDurationSMI;
    /** Number slider used to choose how often show help */
    private SliderMenuItem showHelpDelaySMI;
    /** How often the extended quation test should pop up (0 means never) */
    private int showExtendedQuestionDelay = 0;
    /**
     * Repeating task that opens an extended question every showExtendedQuestionDelay minutes; it
     * is cancelled before every reschedule so two periods never overlap.
     */
    private TimerTask showExtendedQuestionTimerTask;
    /** "Do not ask extended questions" string */
    private String notShowExtendedQuestionsString;
    /** Too many words learnt info */
    private String tooManyAlreadyLearntLongInfo;
    /**
     * Buttons of the most recently opened extended-question window; they are null until the first
     * such window, and refreshGui relabels them only when they exist.
     */
    private JButton extendedExitBtn;
    private JButton extendedHelpBtn;
    private JButton extendedNextBtn;
    private JButton extendedCheckBtn;
    /**
     * Message text in which every X is replaced by the version token read from the site.
     */
    private String updateToNewVersionString;
    private String applicationIsUpToDateString;
    private String cannotPerforUpToDateCheckString;
    private String checkForUpdatesMenuItemString;
    /** When the last check for updates was perfored */
    private Date lastUpdateCheck;
    /**
     * Number of leading answer characters the next hint reveals; askQuestion resets it to 0 for
     * each new question.
     */
    private int currentHintPosition;
    private String helpTooltipString;
    /**
     * Set when the window goes to the tray, so that the askQuestion call made at that moment only
     * draws a new term and returns without popping up a question at once.
     */
    private boolean justIconified;
    /** Font used in icon */
    private Font iconFont = new Font("Courier New", Font.BOLD, 32);
    /** Font used in system tray */
    private Font trayFont = new Font("Courier New", Font.BOLD, 10);
    /**
     * Menu text field; when it is non-empty, extended questions are asked only from a subcategory
     * with exactly this name, looked up in randomly chosen files.
     */
    private TextFieldMenuItem extendedQuestionCategory;
    private String extendedQuestionCategoryFieldTitle;
    private String extendedQuestionCategoryTooltip;
    /** Informs what mode the reminder is just working in */
    private int currentMode = MODE_NORMAL;
    /** How often the questions should be asked from system tray */
    private int askSystemTrayQuestionsFrequency = 30;
    /**
     * Created together with systemTrayFrame when the first tray question is shown, and reused
     * afterwards; only the question text is replaced.
     */
    private SystemTrayComponent systemTrayComponent;
    /** Additional system tray frame */
    private JFrame systemTrayFrame;
    /**
     * Position and width saved by rememberPosition just before pack, so that setPosition can keep
     * the window's right edge where it was when centering is off.
     */
    private int lastWidth;
    private int lastX;
    private int lastY;

    /**
     * Constructor
     * @param filename Dictionary file name
     */
    public Reminder(String filename) {
        // Gives lastUpdateCheck a fixed starting date, so saveConfiguration always has a date to
        // format even before the config file or an online check replaces it.
        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(1220348921421L);
        lastUpdateCheck = lastUpdateCalendar.getTime();
        // The menu items below are created with whatever the string fields hold, so the language
        // strings must be filled in before any component is built.
        getLanguageBundle(languageIsEnglish);
        wantedDictionaryFileName = filename;
        // The first call also creates image, imageIcon and trayIcon, which the tray listeners and
        // showMessage dialogs use; it therefore has to run before any of them can fire.
        setIcon(0);
        setResizable(false);
        // Closing the window ends the process at once; config.properties and the dictionaries are
        // written only by Save, Exit and the update check.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent arg0) {
                System.exit(0);
            }
        });
        // A single 18-point font derived from the label's font is shared by the question label,
        // the answer field and the extended-question windows.
        textFont = questionLabel.getFont().deriveFont(18.0f);
        questionLabel.setFont(textFont);
        answerTextField.setFont(textFont);
        // With no title bar, the window is moved by dragging its components through
        // MyMouseListener; decoration can only change while the frame is not displayable, which is
        // why the Menu button disposes it first.
        setUndecorated(true);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowDeiconified(WindowEvent e) {
                // Restoring the window takes the icon out of the tray, switches to normal mode
                // (which cancels the tray countdown and asks a fresh question) and hides any tray
                // popup still on screen.
                if (SystemTray.isSupported()) {
                    SystemTray tray = SystemTray.getSystemTray();
                    tray.remove(trayIcon);
                    setVisible(true);
                    requestFocus();
                    updateMode(MODE_NORMAL);
                    if (systemTrayFrame != null) {
                        systemTrayFrame.setVisible(false);
                    }
                }
            }

            @Override
            public void windowIconified(WindowEvent e) {
                try {
                    // Nothing beyond the normal iconify happens when the platform has no system
                    // tray.
                    if (SystemTray.isSupported()) {
                        SystemTray tray = SystemTray.getSystemTray();
                        // The icon is added before the frame is hidden, so that there is always a
                        // way back through the tray icon's action listener.
                        tray.add(trayIcon);
                        setExtendedState(JFrame.ICONIFIED);
                        setVisible(false);
                        // Tray mode starts a SystemTrayTask only when the tray frequency is above
                        // 0; askQuestion then sees justIconified and just draws the next term
                        // without showing it.
                        updateMode(MODE_SYSTEM_TRAY);
                        justIconified = true;
                        askQuestion(false);
                    }
                } catch (AWTException ex) {
                    // If the icon cannot be added, the window stays in its normal iconified state
                    // and the mode is left unchanged.
                    System.err.println("TrayIcon could not be added.");
                }
            }
        });
        // menuBarVisible is still false here, so the bar starts hidden and only the Menu button
        // shows it.
        menuBar = new JMenuBar();
        menuBar.setVisible(menuBarVisible);
        // file menu
        fileMenu = new JMenu(fileMenuString);
        optionsMenu = new JMenu(optionsMenuString);
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        loadDictionaryMI = new JMenuItem(loadDictionaryString);
        loadDictionaryMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Passing false means that cancelling the chooser keeps the current dictionary
                // instead of ending the program.
                loadDictionary(false);
            }
        });
        fileMenu.add(loadDictionaryMI);
        addToDictionaryMI = new JMenuItem(addToDictionaryString);
        addToDictionaryMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The dialogs run on their own thread; see addToDictionary.
                addToDictionary();
            }
        });
        addToDictionaryMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        fileMenu.add(addToDictionaryMI);
        saveMI = new JMenuItem(saveChangesString);
        saveMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Writes the main dictionary, both helper lists and config.properties, and beeps.
                saveConfiguration();
            }
        });
        saveMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fileMenu.add(saveMI);
        exitMI = new JMenuItem(exitString);
        exitMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Saves first, then shows the totals; showMessage with exit set ends the process
                // once the dialog is closed. For example, 7 right and 3 wrong answers show 10
                // answered questions.
                saveConfiguration();
                showMessage(totalAnsweredQuestionsString + (rightAnswers + wrongAnswers) + "\n"
                        + correctAnswersString + " " + rightAnswers + "\n" + incorrectAnswersString
                        + " " + wrongAnswers, true);
            }
        });
        exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        fileMenu.add(exitMI);
        setJMenuBar(menuBar);
        // options menu
        languageMI = new JCheckBoxMenuItem(changeLanguageMenuString);
        // Used as a one-shot button rather than a checkbox: the tick is cleared at once, the
        // language flips, and every label is redrawn with the new strings.
        languageMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                languageMI.setSelected(false);
                getLanguageBundle(!languageIsEnglish);
                refreshGui();
            }
        });
        optionsMenu.add(languageMI);
        alwaysOnTopMI = new JCheckBoxMenuItem(alwaysOnTopString, true);
        alwaysOnTopMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The item starts selected to match the setAlwaysOnTop(true) call at the end of
                // the constructor.
                setAlwaysOnTop(alwaysOnTopMI.isSelected());
            }
        });
        optionsMenu.add(alwaysOnTopMI);
        centerMI = new JCheckBoxMenuItem(centerString);
        centerMI.setSelected(true);
        centerMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only the flag changes here; setPosition reads it the next time a question
                // repositions the window.
                center = centerMI.isSelected();
            }
        });
        optionsMenu.add(centerMI);
        optionsMenu.addSeparator();
        showHelpNowMI = new JMenuItem(showHelpNowString);
        // The same '/' key is also handled by the shared key listener, which clears the field
        // before showing help.
        showHelpNowMI.setAccelerator(KeyStroke.getKeyStroke('/'));
        showHelpNowMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                help();
            }
        });
        optionsMenu.add(showHelpNowMI);
        optionsMenu.addSeparator();
        showExtendedQuestionNowMI = new JMenuItem(showExtendedQuestionNowString);
        showExtendedQuestionNowMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        showExtendedQuestionNowMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                askExtendedQuestion();
            }
        });
        optionsMenu.add(showExtendedQuestionNowMI);
        optionsMenu.addSeparator();
        extendedQuestionCategory = new TextFieldMenuItem(extendedQuestionCategoryFieldTitle, "", thisFrame.getBackground());
        extendedQuestionCategory.setToolTipText(extendedQuestionCategoryTooltip);
        optionsMenu.add(extendedQuestionCategory);
        // The slider runs from 0 to 60 minutes, and 0 turns periodic extended questions off; red
        // marks the off state and blue an active period.
        extendedQuestionFrequencySMI = new SliderMenuItem(0, 60, showExtendedQuestionDelay,
                extendedQuestionFrequencyString);
        extendedQuestionFrequencySMI.setForeground(Color.red);
        // Values are ignored while the knob is being dragged, so the task is rescheduled only
        // once, on release. Choosing 5, for example, gives the title "every 5 minute(s)" and a
        // task that repeats every 300000 ms.
        extendedQuestionFrequencySMI.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent arg0) {
                if (extendedQuestionFrequencySMI.getValueIsAdjusting()) {
                    return;
                }
                showExtendedQuestionDelay = extendedQuestionFrequencySMI.getValue();
                if (showExtendedQuestionTimerTask != null) {
                    // The old periodic task is cancelled in both branches, so setting the slider
                    // to 0 stops extended questions that are already scheduled.
                    showExtendedQuestionTimerTask.cancel();
                }
                if (showExtendedQuestionDelay == 0) {
                    extendedQuestionFrequencySMI.setForeground(Color.red);
                    extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
                } else {
                    extendedQuestionFrequencySMI.setForeground(Color.blue);
                    extendedQuestionFrequencySMI
                            .setTitle(extendedQuestionFrequencyString.replaceAll("X", Integer.toString(showExtendedQuestionDelay)));
                    scheduleExtendedQuestion();
                }
            }
        });
        // At this point the delay still holds its field default; loadConfiguration later applies
        // any stored value to the slider and its title.
        if (showExtendedQuestionDelay > 0) {
            extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X",
                    Integer.toString(showExtendedQuestionDelay)));
        } else {
            extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
        }
        if (showExtendedQuestionDelay > 0) {
            scheduleExtendedQuestion();
        }
        optionsMenu.add(extendedQuestionFrequencySMI);
        optionsMenu.addSeparator();
        // Only one item in the group can be selected; getTermFromVocabulary and saveConfiguration
        // both read which one it is, and "both" is the default.
        ButtonGroup group = new ButtonGroup();
        firstLanguageMI = new JRadioButtonMenuItem(askOnlyFirstLanguageString);
        group.add(firstLanguageMI);
        optionsMenu.add(firstLanguageMI);
        secondLanguageMI = new JRadioButtonMenuItem(askOnlySecondLanguageString);
        group.add(secondLanguageMI);
        optionsMenu.add(secondLanguageMI);
        bothLanguagesMI = new JRadioButtonMenuItem(askBothLanguagesString);
        bothLanguagesMI.setSelected(true);
        group.add(bothLanguagesMI);
        optionsMenu.add(bothLanguagesMI);
        optionsMenu.addSeparator();
        // A delay of 0 means help is never filled in automatically, and the countdown bar in the
        // answer field is then hidden by ShowHelpChangeListener.
        showHelpDelaySMI = new SliderMenuItem(0, 60, showHelpDelay, showHelpAfterXSecondsString);
        showHelpDelaySMI.addChangeListener(new ShowHelpChangeListener());
        showHelpDelaySMI.setForeground(Color.blue);
        if (showHelpDelay > 0) {
            showHelpDelaySMI.setTitle(showHelpAfterXSecondsString.replaceAll("X", Integer.toString(showHelpDelay)));
        } else {
            showHelpDelaySMI.setTitle(showNoHelpString);
        }
        optionsMenu.add(showHelpDelaySMI);
        optionsMenu.addSeparator();
        // This value sets how many seconds an answer, right, wrong or helped, stays visible before
        // the next question; HelpDurationChangeListener keeps it at 1 or more.
        helpDurationSMI = new SliderMenuItem(0, 60, helpDuration, helpDurationXString);
        helpDurationSMI.addChangeListener(new HelpDurationChangeListener());
        helpDurationSMI.setForeground(Color.blue);
        helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", Integer.toString(helpDuration)));
        optionsMenu.add(helpDurationSMI);
        optionsMenu.addSeparator();
        // The listener only stores the value and retitles the slider; a running SystemTrayTask
        // recomputes its limit from the field on every tick, so it is not rescheduled here.
        ChangeListener systemTrayFrequencyCL = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (systemTrayFrequencySMI.getValueIsAdjusting()) {
                    return;
                }
                askSystemTrayQuestionsFrequency = systemTrayFrequencySMI.getValue();
                if (askSystemTrayQuestionsFrequency == 0) {
                    systemTrayFrequencySMI.setForeground(Color.red);
                    systemTrayFrequencySMI.setTitle(askNoQuestionsWhenInSystemTrayString);
                } else {
                    systemTrayFrequencySMI.setForeground(Color.blue);
                    systemTrayFrequencySMI.setTitle(askQuestionsWhenInSystemTrayEveryXMinutesString.replaceAll("X",
                            Integer.toString(askSystemTrayQuestionsFrequency)));
                }
            }
        };
        // The slider's title starts from the field default; loadConfiguration replaces it if the
        // config file holds a different value.
        systemTrayFrequencySMI = new SliderMenuItem(0, 60, askSystemTrayQuestionsFrequency,
                askQuestionsWhenInSystemTrayEveryXMinutesString.replaceAll("X",
                Integer.toString(askSystemTrayQuestionsFrequency)));
        systemTrayFrequencySMI.addChangeListener(systemTrayFrequencyCL);
        systemTrayFrequencySMI.setForeground(Color.blue);
        optionsMenu.add(systemTrayFrequencySMI);
        optionsMenu.addSeparator();
        // Selecting the encoding that is already in use does nothing; a real change reloads the
        // main dictionary and both helper lists in the new encoding and asks a fresh question.
        ActionListener encodingAL = new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                String enc = "";
                if (utf8MI.isSelected()) {
                    enc = "UTF-8";
                } else {
                    enc = "Cp1250";
                }
                if (!enc.equals(encoding)) {
                    encoding = enc;
                    getDictionary(false);
                }
            }
        };
        group = new ButtonGroup();
        utf8MI = new JRadioButtonMenuItem(codingUTF8String);
        group.add(utf8MI);
        utf8MI.setSelected(true);
        utf8MI.addActionListener(encodingAL);
        optionsMenu.add(utf8MI);
        cp1250MI = new JRadioButtonMenuItem(codingWindows1250String);
        group.add(cp1250MI);
        cp1250MI.addActionListener(encodingAL);
        optionsMenu.add(cp1250MI);
        helpButton = new JButton("?");
        helpButton.setToolTipText(helpTooltipString);
        // The left button fills in the whole answer, and any other button reveals one more
        // character through hint.
        helpButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    help();
                } else {
                    hint();
                }
            }
        });
        pauseButton = new JButton("II");
        pauseButton.addMouseListener(new MouseAdapter() {

            // II toggles a pause on the current help countdown: Integer.MAX_VALUE seconds in
            // effect freezes it, and 0 resumes it; with no countdown running the click does
            // nothing.
            @Override
            public void mousePressed(MouseEvent e) {
                if (helpTask != null) {
                    if (helpTask.isPaused()) {
                        helpTask.pause(0);
                        pauseButton.setForeground(Color.black);
                    } else {
                        helpTask.pause(Integer.MAX_VALUE);
                        pauseButton.setForeground(Color.yellow);
                    }
                }
            }
        });
        historyVocabularyMenu = new JMenu(historyVocabularyMenuString);
        menuBar.add(historyVocabularyMenu);
        historyVocabularyMI = new TermMenuItem[MAX_HISTORY_SIZE];
        // A left-click marks or unmarks a history term as frequent, unless it is already learnt;
        // any other button moves it to the learnt list, taking it off the frequent one. Both
        // helper lists are then saved and the history colors redrawn.
        MouseListener historyVocabularyListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                ITerm theTerm = ((TermMenuItem) e.getSource()).getTerm();
                // Slots that have not yet received a term are ignored.
                if (theTerm == null) {
                    return;
                }
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // toggling the "frequent" mark
                    if (alreadyLearntDictionary.contains(theTerm)) {
                        return;
                    }
                    if (frequentVocabularyDictionary.contains(theTerm)) {
                        frequentVocabularyDictionary.removeFromDictionary(theTerm);
                    } else {
                        frequentVocabularyDictionary.addToDictionary(theTerm);
                    }
                } else {
                    // adding to "known" words, so it will not be asked any more
                    if (frequentVocabularyDictionary.contains(theTerm)) {
                        frequentVocabularyDictionary.removeFromDictionary(theTerm);
                    }
                    if (!alreadyLearntDictionary.contains(theTerm)) {
                        alreadyLearntDictionary.addToDictionary(theTerm);
                    }
                }
                saveHelperDictionaries();
                updateVocabularyHistory();
            }
        };
        // The menu always holds MAX_HISTORY_SIZE items, created once with a "-" placeholder;
        // updateVocabularyHistory fills them in place instead of rebuilding the menu.
        for (int i = 0; i < historyVocabularyMI.length; i++) {
            historyVocabularyMI[i] = new TermMenuItem("-");
            historyVocabularyMenu.add(historyVocabularyMI[i]);
            historyVocabularyMI[i].addMouseListener(historyVocabularyListener);
        }
        helpMenu = new JMenu(helpMenuString);
        aboutMI = new JMenuItem(aboutMenuString);
        aboutMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showMessage(ABOUT_MESSAGE, false);
            }
        });
        menuBar.add(helpMenu);
        helpMenu.add(aboutMI);
        usageMI = new JMenuItem(usageMenuString);
        usageMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // readme.txt is read from the working directory using the dictionary encoding
                // selected in Options; a missing or unreadable file is only printed to the error
                // stream.
                File readmeFile = new File("readme.txt");
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(readmeFile),
                        encoding))) {
                    StringBuilder builder = new StringBuilder();
                    for (String line = br.readLine(); line != null; line = br.readLine()) {
                        builder.append(line);
                        builder.append("\n");
                    }
                    JFrame w = new JFrame(usageMenuString);
                    JTextArea ta = new JTextArea(20, 20);
                    w.setIconImage(image);
                    w.getContentPane().add(new JScrollPane(ta));
                    ta.setFont(new Font("Courier New", Font.BOLD, 12));
                    ta.setText(builder.toString());
                    ta.setCaretPosition(0);
                    ta.setEditable(false);
                    // create new frame, put text area into it
                    w.setSize(715, 700);
                    // The help window is centred horizontally, and its top is placed at a y equal
                    // to the main window's height.
                    w.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - w.getWidth()) / 2,
                            thisFrame.getHeight());
                    w.setVisible(true);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        helpMenu.add(usageMI);
        checkUpdatesMI = new JMenuItem(checkForUpdatesMenuItemString);
        checkUpdatesMI.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                checkForUpdatesOnline(false);
            }
        });
        helpMenu.add(checkUpdatesMI);
        menuButton = new JButton("Menu");
        menuButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The toggle runs later on the event thread; the frame must be disposed before
                // setUndecorated can be called, and pack resizes it for the shown or hidden menu
                // bar.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        menuBarVisible = !menuBarVisible;
                        menuBar.setVisible(menuBarVisible);
                        dispose();
                        setUndecorated(!isUndecorated());
                        pack();
                        setVisible(true);
                    }
                });
            }
        });
        // One listener is attached to four components, so the shortcuts work wherever the focus
        // is. Modifiers are compared for equality, so Ctrl+Shift+A, for example, is not treated as
        // Ctrl+A.
        KeyAdapter keyAdapter = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_A && e.getModifiers() == InputEvent.CTRL_MASK) {
                    addToDictionary();
                } else if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == InputEvent.CTRL_MASK) {
                    exitMI.doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_S && e.getModifiers() == InputEvent.CTRL_MASK) {
                    saveMI.doClick();
                } else if (e.getKeyCode() == KeyEvent.VK_SLASH) {
                    // The field is cleared before help writes the full answer into it.
                    answerTextField.setText("");
                    help();
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Pressing Enter on an empty field is ignored, so it neither counts as a wrong
                    // answer nor moves on.
                    if (answerTextField.getText().length() > 0) {
                        checkAnswer(answerTextField.getText());
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_E && e.getModifiers() == InputEvent.CTRL_MASK) {
                    askExtendedQuestion();
                } else {
                    // every other key pressed - postpone help session
                    if (helpTask != null && helpTask.pause <= 3) {
                        // Typing pauses the help countdown for 3 s, so help does not fill in the
                        // field while the user is still typing; a pause set with II is kept.
                        helpTask.pause(3);
                    }
                }
            }
        };
        answerTextField.addKeyListener(keyAdapter);
        questionLabel.addKeyListener(keyAdapter);
        helpButton.addKeyListener(keyAdapter);
        menuButton.addKeyListener(keyAdapter);
        // Dragging any of the five components moves the main frame; a double-click shows help
        // unless the source's exact class is JButton, so the buttons keep their own click
        // handling.
        MyMouseListener mouseListener = new MyMouseListener(thisFrame) {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource().getClass() != JButton.class) {
                    if (e.getClickCount() == 2) {
                        help();
                    }
                }
            }
        };
        questionLabel.addMouseListener(mouseListener);
        questionLabel.addMouseMotionListener(mouseListener);
        answerTextField.addMouseListener(mouseListener);
        answerTextField.addMouseMotionListener(mouseListener);
        helpButton.addMouseListener(mouseListener);
        helpButton.addMouseMotionListener(mouseListener);
        pauseButton.addMouseListener(mouseListener);
        pauseButton.addMouseMotionListener(mouseListener);
        menuButton.addMouseListener(mouseListener);
        menuButton.addMouseMotionListener(mouseListener);
        filenameFilter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                // Used by askGrammarQuestion to list only names that end in .txt in the extended
                // directory.
                if (name.endsWith(".txt")) {
                    return true;
                }
                return false;
            }
        };

        // Everything sits in one grid row: the label and the answer field share extra width
        // equally (weight 0.5 each), while the three buttons keep their preferred width.
        JPanel standardPanel = new JPanel();
        standardPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5d;
        c.gridx = 0;
        c.gridy = 0;
        standardPanel.add(this.questionLabel, c);
        c.weightx = 0.5d;
        c.gridx = 1;
        standardPanel.add(this.answerTextField, c);
        c.weightx = 0.0d;
        c.gridx = 2;
        standardPanel.add(this.helpButton, c);
        c.weightx = 0.0d;
        c.gridx = 3;
        standardPanel.add(this.pauseButton, c);
        c.gridx = 4;
        standardPanel.add(this.menuButton, c);

        // This sets the tooltip background for every Swing tooltip in the application, not only
        // this window's.
        UIManager.put("ToolTip.background", new Color(250, 250, 120));
        standardPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
        getContentPane().add(standardPanel, BorderLayout.CENTER);

        setAlwaysOnTop(true);
        pack();
        // The configuration is read after all menu items exist, because it sets sliders, radio
        // items and labels; it may also change the dictionary file name and the language.
        loadConfiguration();
        // Passing true ends the program if no usable dictionary is found and the chooser is
        // cancelled; on success the first question is asked before the frame becomes visible.
        getDictionary(true);
        setVisible(true);
    }

    /**
     * Create the application
     */
    public static void main(String[] args) {
        // The first argument, if given, names the dictionary file and overrides dictionaryFileName
        // from config.properties; any further arguments are ignored.
        if (args.length == 0) {
            new Reminder(null);
        } else {
            new Reminder(args[0]);
        }
    }

    /**
     * Runs the check on a new thread so the interface does not wait for the network; silent hides
     * the "up to date" and "cannot connect" messages but still reports a new version.
     */
    private void checkForUpdatesOnline(final boolean silent) {
        new Thread() {

            @Override
            public void run() {
                try {
                    URL url = new URL("http://project.example/");
                    URLConnection connection = url.openConnection();
                    InputStream urlData = connection.getInputStream();
                    String version;
                    try (Scanner s = new Scanner(urlData)) {
                        // The version is the next whitespace-separated token after the first
                        // "Words Reminder" on the page; everything from its last dot on is
                        // dropped, so a token "2.0.zip" would be compared as "2.0".
                        s.findWithinHorizon("Words Reminder", 0);
                        version = s.next();
                    }
                    version = version.substring(0, version.lastIndexOf("."));
                    if (!version.equals(currentVersion)) {
                        showMessage(updateToNewVersionString.replaceAll("X", version), false);
                    } else {
                        if (!silent) {
                            showMessage(applicationIsUpToDateString, false);
                        }
                    }
                    // The check date moves forward only when the page was read successfully; after
                    // a failure the next start checks again, because the stored date stays old.
                    lastUpdateCheck = new Date();
                    saveConfiguration();
                } catch (Exception e1) {
                    if (!silent) {
                        showMessage(cannotPerforUpToDateCheckString, false);
                    }
                    // Both outcomes save the configuration, which also writes the dictionaries, so
                    // this thread writes files as well.
                    saveConfiguration();
                }
            }
        }.start();
    }

    /** Adding to dictionary happens NOT in gui, so the gui doesn`t freeze */
    private void addToDictionary() {
        // The flag keeps a second series of input dialogs from starting while one is already open;
        // it is cleared only when the loop ends.
        if (!addingToDictionary) {
            addingToDictionary = true;
            new Thread(new Runnable() {

                public void run() {
                    String w = JOptionPane.showInputDialog(thisFrame, enterTermString, enterTermExampleString);
                    // The loop stops on Cancel (null), on an empty entry, or when the example text
                    // is submitted unchanged; each accepted line is handed to the dictionary as it
                    // was typed.
                    while ((w != null) && !w.equals("") && !w.equals(enterTermExampleString)) {
                        dictionary.addToDictionary(w);
                        w = null;
                        // Only ADD_MANY_WORDS exists as a mode, so the user is prompted again
                        // after every accepted word.
                        if (addToDictionaryMode == ADD_MANY_WORDS) {
                            w = JOptionPane
                                    .showInputDialog(thisFrame, enterTermString, enterTermExampleString);
                        }
                    }
                    addingToDictionary = false;
                }
            }).start();
        }
    }

    /**
     *
     * @param theSameQuestion Should the question be asked again (for example after a bad answer)
     */
    private synchronized void askQuestion(boolean theSameQuestion) {
        // After a wrong answer theSameQuestion is true, and the same term and question text are
        // shown again; otherwise a new term is drawn first.
        if (!theSameQuestion) {
            getTermFromVocabulary();
            // The very first question of a session also opens an extended question when periodic
            // extended questions are enabled.
            if ((questionsAsked == 0) && (showExtendedQuestionDelay > 0)) {
                askExtendedQuestion();
            }
        }
        // When tray questions are turned off (frequency 0), the normal branch runs even in tray
        // mode and updates the hidden main window instead of showing a popup.
        if (currentMode == MODE_SYSTEM_TRAY && askSystemTrayQuestionsFrequency > 0) {
            if (justIconified) {
                justIconified = false;
                return;
            }
            if (systemTrayFrame == null) {
                systemTrayFrame = new JFrame("Words Reminder");
                // The popup shows the term's toString, not currentQuestion, so the language
                // selection does not apply to tray questions.
                systemTrayComponent = new SystemTrayComponent(systemTrayFrame, currentTerm.toString());
                systemTrayFrame.getContentPane().add(systemTrayComponent);
                systemTrayFrame.setUndecorated(true);
                systemTrayFrame.setAlwaysOnTop(true);
            }
            systemTrayComponent.setQuestion(currentTerm.toString());
            addToVocabularyHistory(currentTerm);
            questionsAsked++;
            // After 20 s the popup slides away, and a fresh SystemTrayTask starts counting from
            // zero, so the next popup comes one full period after this one.
            TimerTask hideTask = new TimerTask() {

                @Override
                public void run() {
                    systemTrayComponent.hideGently();
                    if (systemTrayTask != null) {
                        systemTrayTask.cancel();
                        systemTrayTask = null;
                    }
                    // A new SystemTrayTask starts counting from zero again, so the next tray
                    // question comes a full period after this one has been hidden, while the
                    // program is still in the tray.
                    if (currentMode == MODE_SYSTEM_TRAY) {
                        timer.schedule(systemTrayTask = new SystemTrayTask(), 1000, 1000);
                    }
                }
            };
            timer.schedule(hideTask, 20000);
            systemTrayComponent.showGently();
        } else {
            // The old position and width are saved before pack changes the width for the new
            // question.
            rememberPosition();
            // The three spaces on each side give the question text some padding inside the label.
            questionLabel.setText("   " + currentQuestion + "   ");
            answerTextField.setText("");
            answerTextField.setEditable(true);
            answerTextField.setBackground(Color.white);
            currentHintPosition = 0;
            questionsAsked++;
            // Clearing refreshing re-enables right, wrong, help and hint for the new question.
            refreshing = false;
            pauseButton.setEnabled(true);
            pauseButton.setForeground(Color.black);
            pack();
            setPosition();
            // The help countdown runs only when a delay is set; any earlier task is cancelled so
            // that only one countdown drives the bar. It ticks every second, starting after one
            // second.
            if (showHelpDelay > 0) {
                if (helpTask != null) {
                    helpTask.cancel();
                    helpTask = null;
                }
                answerTextField.setShowTime(true);
                timer.schedule(helpTask = new HelpTask(), 1000, 1000);
            }
        }
    }

    /**
     * Must be called before pack so that setPosition can compare the old and new widths.
     */
    private void rememberPosition() {
        lastX = getX();
        lastY = getY();
        lastWidth = getWidth();
    }

    /**
     * When centering is on, x is (screen width − field − help − menu) / 2 − label width + 50. For
     * example, with a 1920 screen, widths 200, 40 and 60 and a 350 label, x = 810 − 350 + 50 =
     * 510. The y coordinate is kept.
     */
    private void setPosition() {
        if (center) {
            int questionLabelWidth = questionLabel.getWidth();
            int answerTextFieldWidth = answerTextField.getWidth();
            int helpBtnWidth = helpButton.getWidth();
            int menuBtnWidth = menuButton.getWidth();
            setLocation(
                    (Toolkit.getDefaultToolkit().getScreenSize().width - answerTextFieldWidth
                    - helpBtnWidth - menuBtnWidth) / 2 - questionLabelWidth + 50, getLocation().y);
        } else {
            // When centering is off, the window moves left by as much as it grew, which keeps its
            // right edge fixed; growing from 400 to 460 with lastX at 1000 gives x = 940.
            int diff = getWidth() - lastWidth;
            setLocation(lastX - diff, lastY);
        }
    }

    /** Picks the next term to ask (skipping already-learnt ones) and the language to ask in */
    private void getTermFromVocabulary() {
        ITerm term = null;
        IDictionary d;
        // every 5th question, we take most frequent dictionary
        if ((questionsAsked % 5 == 0) && (frequentVocabularyDictionary != null) && !frequentVocabularyDictionary.isEmpty()) {
            d = frequentVocabularyDictionary;
        } else {
            // most of the time we ask a regular term
            d = dictionary;
        }
        term = d.getRandomTerm();
        if (term == null) {
            // showMessage with exit set ends the program, so a null term never reaches the code
            // below.
            showMessage(dictionaryIsEmptyErrorString, true);
        }
        int counter = 0;
        // Terms on the learnt list are redrawn until one is not learnt; after 100 extra draws the
        // user is asked once whether to clear the list, and answering no ends the program.
        while (alreadyLearntDictionary.contains(term)) {
            term = d.getRandomTerm();
            if (counter == 100) {
                askIfResetAlreadyLearnt();
            }
            counter++;
        }
        // presenting of first language asked
        if (firstLanguageMI.isSelected()) {
            currentQuestion = term.getWord();
            currentQuestionType = FIRST_LANGUAGE;
            // presenting of second language asked
        } else if (secondLanguageMI.isSelected()) {
            currentQuestion = getOneOfTranslationsToAsk(term);
            currentQuestionType = SECOND_LANGUAGE;
            // Random choice of either language
        } else {
            // nextInt(2) + 1 yields 1 or 2, which are exactly FIRST_LANGUAGE and SECOND_LANGUAGE.
            currentQuestionType = random.nextInt(2) + 1;
            if (currentQuestionType == FIRST_LANGUAGE) {
                currentQuestion = term.getWord();
            } else {
                currentQuestion = getOneOfTranslationsToAsk(term);
            }
        }
        // currentTerm is set last, after the question text and type have been chosen for it.
        currentTerm = term;
    }

    /** Informs about too many already-learnt words and asks whether the program can reset this list */
    private void askIfResetAlreadyLearnt() {
        int choice = JOptionPane.showConfirmDialog(thisFrame, tooManyAlreadyLearntLongInfo, "Problem",
                JOptionPane.YES_NO_OPTION);
        // Yes empties the list both in memory and on disk, so the caller's next draw ends its
        // loop; any other answer closes the program.
        if (choice == JOptionPane.YES_OPTION) {
            alreadyLearntDictionary.removeAll();
            File alreadyLearntFile = new File("already-learnt.txt");
            if (alreadyLearntFile.exists()) {
                alreadyLearntFile.delete();
            }
            updateVocabularyHistory();
        } else {
            System.exit(0);
        }
    }

    /** Checks an answer for errors */
    private void checkAnswer(String text) {
        // For first-language and extended questions, the term's own checkTranslation decides
        // whether the answer matches; for second-language questions, the answer must equal the
        // word exactly, including case and spacing.
        if ((currentQuestionType == FIRST_LANGUAGE) || (currentQuestionType == EXTENDED)) {
            if (currentTerm.checkTranslation(answerTextField.getText())) {
                right(true);
            } else {
                wrong();
            }
        } else {
            if (currentTerm.getWord().equals(text)) {
                right(true);
            } else {
                wrong();
            }
        }
    }

    /** Loads the dictionary (and all the required supplemental dictionaries) */
    private void getDictionary(boolean exitIfFails) {
        // A null result means the file could not be loaded; the user then picks a file, and with
        // exitIfFails set, cancelling the chooser ends the program.
        IDictionary d = DictionaryFactory.getDictionary(this, dictionaryFileName, encoding);
        if (d == null) {
            loadDictionary(exitIfFails);
        } else {
            dictionary = d;
            setTitle(titleString + dictionaryFileName);
        }
        // words to be asked more often
        File frequentVocabularyFile = new File("frequent.txt");
        if (frequentVocabularyFile.exists()) {
            frequentVocabularyDictionary = DictionaryFactory.getDictionary(this, "frequent.txt", encoding);
        } else {
            frequentVocabularyDictionary = DictionaryFactory.createEmptyDictionary(this, "frequent.txt", encoding);
        }
        // words that are considered already-learnt
        File alreadyLearntFile = new File("already-learnt.txt");
        if (alreadyLearntFile.exists()) {
            alreadyLearntDictionary = DictionaryFactory.getDictionary(this, "already-learnt.txt", encoding);
        } else {
            alreadyLearntDictionary = DictionaryFactory.createEmptyDictionary(this, "already-learnt.txt", encoding);
        }
        // A question is asked only once a main dictionary is present.
        if (dictionary != null) {
            askQuestion(false);
        }
    }

    /**
     * Only the string fields are filled here, and the component labels are not touched, so
     * refreshGui must follow whenever the language changes after the menus exist. Every X in a
     * string is later replaced by a number or a version.
     */
    private void getLanguageBundle(boolean isEnglish) {
        if (isEnglish) {
            loadDictionaryString = "Load dictionary";
            addToDictionaryString = "Add to dictionary";
            enterTermString = "Enter word with translation";
            enterTermExampleString = "word = translation";
            saveChangesString = "Save changes";
            exitString = "Save and exit";
            fileMenuString = "File";
            optionsMenuString = "Options";
            alwaysOnTopString = "Always on top";
            askOnlyFirstLanguageString = "Ask only of first language";
            askOnlySecondLanguageString = "Ask only of second language";
            askBothLanguagesString = "Ask of both languages";
            changeLanguageMenuString = "Menu po polsku";
            showNoHelpString = "Do not show help";
            historyVocabularyMenuString = "History";
            aboutMenuString = "About this program";
            usageMenuString = "Help";
            codingUTF8String = "Encoding UTF-8";
            codingWindows1250String = "Encoding Windows1250";
            helpMenuString = "Help";
            totalAnsweredQuestionsString = "Answered questions: ";
            correctAnswersString = "Correct answers: ";
            incorrectAnswersString = "Incorrect answers: ";
            dictionaryFileErorString1 = "Not a dictionary file '";
            dictionaryFileErorString2 = "' or file corrupted. \nCorrect it or load another dictionary file. \n";
            badFormatString1 = "Bad format, dictionary term should have the following format:\n"
                    + "word = translation, other translation\n"
                    + "'";
            badFormatString2 = "' is not a correct dictionary term.";
            // Static, so code outside this frame reads the current language's word for "line".
            lineNrString = "Line ";
            titleString = "Words Reminder - ";
            showHelpNowString = "Show help now";
            centerString = "Center the window                                                    ";
            goodAnswerString = "Correct: ";
            goodAnswerString2 = "Perfect :-))) ";
            badAnswerString = "Incorrect answer, try again!";
            badAnswerString2 = "Some of the answers are not correct, try again.";
            configurationLoadingError = "Error in configuration file. Delete the 'config.properties' file.";
            dictionaryIsEmptyErrorString = "Dictionary file is empty.";
            noExtendedFilesErrorString = "You chose option to ask only of extended, but there are no extended files in \"extended\" directory.\nTry setting the \"typeOfTest\" option in config.properties file to \"vocabularyOnly\", or delete the file, or create some extended files in \"extended\" directory.";
            checkExtendedString = "Check";
            helpExtendedString = "Help";
            exitExtendedString = "Exit";
            nextExtendedString = "Next";
            extendedQuestionFrequencyString = "Ask extended question every X minute(s)";
            notShowExtendedQuestionsString = "Do not ask extended questions";
            showHelpAfterXSecondsString = "Show help after X second(s)";
            showExtendedQuestionNowString = "Ask extended question now";
            updateToNewVersionString = "There is a new version, X. Please visit the official site\nhttp://project.example/ and download the new version.";
            applicationIsUpToDateString = "Application is up to date.";
            cannotPerforUpToDateCheckString = "Cannot connect to the official site. Check your internet connection and try again.";
            checkForUpdatesMenuItemString = "Check for updates online";
            helpDurationXString = "Show help for X second(s)";
            tooManyAlreadyLearntLongInfo = "There are too many already-learnt words. The list of already-learnt words must be cleared. Do you agree? \n"
                    + "If you choose \"No\" the program will have to be closed.";
            helpTooltipString = "<html><body>Left-click: Answer<br>Right-click: Hint</body></html>";
            extendedQuestionCategoryFieldTitle = "Extended questions category (tense)";
            extendedQuestionCategoryTooltip = "Enter the category or tense name";
            askQuestionsWhenInSystemTrayEveryXMinutesString = "Ask questions from system tray every X minute(s)";
            askNoQuestionsWhenInSystemTrayString = "Do not ask questions from system tray";
            languageIsEnglish = true;
        } else {
            loadDictionaryString = "Załaduj słownik";
            addToDictionaryString = "Dodaj do słownika";
            enterTermString = "Wprowadź słowo i tłumaczenie";
            enterTermExampleString = "słowo = tłumaczenie";
            saveChangesString = "Zachowaj zmiany";
            exitString = "Zapisz i zakończ";
            fileMenuString = "Plik";
            optionsMenuString = "Opcje";
            alwaysOnTopString = "Zawsze na wierzchu";
            askOnlyFirstLanguageString = "Odpytuj tylko z pierwszego języka";
            askOnlySecondLanguageString = "Odpytuj tylko z drugiego języka";
            askBothLanguagesString = "Odpytuj z obu języków";
            changeLanguageMenuString = "Menu in english";
            showNoHelpString = "Nie pokazuj pomocy";
            historyVocabularyMenuString = "Historia";
            aboutMenuString = "Informacje o programie";
            codingUTF8String = "Kodowanie UTF-8";
            codingWindows1250String = "Kodowanie Windows1250";
            helpMenuString = "Pomoc";
            usageMenuString = "Pomoc";
            totalAnsweredQuestionsString = "Odpowiedziano na pytań: ";
            correctAnswersString = "Odopowiedzi poprawnych: ";
            incorrectAnswersString = "Odpowiedzi błędnych: ";
            dictionaryFileErorString1 = "Brakuje pliku słownika '";
            dictionaryFileErorString2 = "' lub plik ten jest uszkodzony. \nPopraw lub załaduj inny plik słownika. \n";
            badFormatString1 = "Zły format, wpis w słowniku musi wyglądać następująco:\n"
                    + "słowo = tłumaczenie, inne tłumaczenie\n"
                    + "'";
            badFormatString2 = "' nie jest poprawnym wpisem do słownika.";
            lineNrString = "Linia ";
            titleString = "Odpytywacz Słówek - ";
            showHelpNowString = "Pokaż pomoc teraz";
            centerString = "Ustawiaj okienko pośrodku ekranu                         ";
            goodAnswerString = "Dobrze: ";
            goodAnswerString2 = "Doskonale :-)))";
            badAnswerString = "Zła odpowiedź, spróbuj jeszcze raz!";
            badAnswerString2 = "Niektóre odpowiedzi są błędne, spróbuj jeszcze raz.";
            configurationLoadingError = "Błąd w pliku konfiguracyjnym. Skasuj plik 'config.properties'.";
            dictionaryIsEmptyErrorString = "Plik słownika jest pusty";
            noExtendedFilesErrorString = "Wybrałeś opcję zadawania rozszerzonych pytań, ale nie ma żadnych plików pytań rozszerzonych w katalogu \"extended\".\nSpróbuj ustawić opcję \"typeOfTest\" w pliku config.properties na \"vocabularyOnly\", albo skasować ten plik, albo utworzyć pliki pytań rozszerzonych w katalogu \"extended\".";
            checkExtendedString = "Sprawdź";
            helpExtendedString = "Pomoc";
            exitExtendedString = "Wyjdź";
            nextExtendedString = "Następne";
            extendedQuestionFrequencyString = "Zadawaj pytania rozszerzone co X minut(y)";
            notShowExtendedQuestionsString = "Nie zadawaj pytań rozszerzonych";
            showHelpAfterXSecondsString = "Pokazuj pomoc po X sekundach";
            showExtendedQuestionNowString = "Zadaj rozszerzone pytanie";
            updateToNewVersionString = "Jest nowa wersja, X. Odwiedź oficjalną stronę\nhttp://project.example/ i pobierz nową wersję.";
            applicationIsUpToDateString = "Wersja aplikacji jest aktualna.";
            cannotPerforUpToDateCheckString = "Nie mogę połączyć się z oficjalną stroną programu. Sprawdź połączenie z internetem i spróbuj ponownie.";
            checkForUpdatesMenuItemString = "Sprawdź aktualizacje online";
            helpDurationXString = "Pokazuj pomoc przez X sekund(e/y)";
            tooManyAlreadyLearntLongInfo = "Zbyt wiele słów znajduje się na liście \"dobrze znanych słów\". Lista musi być wyczyszczona. Zgadzasz się? \n"
                    + "Jeśli wybierzesz \"Nie\" program będzie musiał być zamknięty.";
            helpTooltipString = "<html><body>Left-click: Pomoc<br>Right-click: Podpowiedź</body></html>";
            extendedQuestionCategoryFieldTitle = "Kategoria pytań rozszerzonych (czas gr.)";
            extendedQuestionCategoryTooltip = "Wprowadź nazwę kategorii lub czasu";
            askQuestionsWhenInSystemTrayEveryXMinutesString = "W pasku systemowym odpytuj co X minut(e/y)";
            askNoQuestionsWhenInSystemTrayString = "Nie odpytuj z paska systemowego";
            languageIsEnglish = false;
        }
    }

    /**
     * Picks one of the term's translations at random, each equally likely; a term with a single
     * translation always yields that one.
     */
    private String getOneOfTranslationsToAsk(ITerm term) {
        String[] translations = term.getTranslation();
        String ask;
        if (translations.length == 1) {
            ask = translations[0];
        } else {
            int r = random.nextInt(translations.length);
            ask = translations[r];
        }
        return ask;
    }

    /** Show help = enter the good answer to the field */
    private synchronized void help() {
        // While an answer is being shown, help skips the wait: the pending refresh runs at once,
        // and cancel keeps the timer from running it a second time.
        if (refreshing) {
            if (refreshTask != null) {
                refreshTask.run();
                refreshTask.cancel();
            }
        } else {
            String help = "";
            if ((currentQuestionType == FIRST_LANGUAGE) || (currentQuestionType == EXTENDED)) {
                // The full answer is filled in without changing the right or wrong counts, and
                // refresh(false) moves on to a new term after helpDuration seconds.
                help = currentTerm.getTranslationAsOneString();
            } else {
                help = currentTerm.getWord();
            }
            answerTextField.setText(help);
            answerTextField.setEditable(false);
            // Pausing makes no sense once the answer is visible, so II stays disabled until
            // askQuestion enables it again.
            pauseButton.setEnabled(false);
            refresh(false);
        }
    }

    private synchronized void hint() {
        // While an answer is being shown, a hint click moves on at once, in the same way as help.
        if (refreshing) {
            if (refreshTask != null) {
                refreshTask.run();
                refreshTask.cancel();
            }
        } else {
            String hint = "";
            if ((currentQuestionType == FIRST_LANGUAGE) || (currentQuestionType == EXTENDED)) {
                hint = currentTerm.getTranslationAsOneString();
            } else {
                hint = currentTerm.getWord();
            }
            // Each call reveals one more character of the full answer; the same answer string is
            // used as for help.
            currentHintPosition++;
            // a hint is available
            if (currentHintPosition < hint.length()) {
                // if a space, skip consecutive spaces
                while (hint.charAt(currentHintPosition - 1) == ' ') {
                    if (currentHintPosition < hint.length() - 1) {
                        currentHintPosition++;
                    } else {
                        break;
                    }
                }
                hint = hint.substring(0, currentHintPosition);
                answerTextField.setText(hint);
                answerTextField.setCaretPosition(hint.length());
                // a hint is NOT available
            } else {
                // Once every character but the last has been revealed, the next hint shows the
                // whole answer on gray without counting it as right; for "cat", the hints are "c"
                // and "ca", and the third call shows the answer.
                right(false);
            }
        }
    }

    /**
     * Loads the Reminder configuration from a file. Called once upon initialization.
     */
    private void loadConfiguration() {
        // A missing file uses the field defaults and triggers a silent update check; an existing
        // file overrides only the keys that have non-empty values.
        File configFile = new File(configFileName);
        if (configFile.exists()) {
            try {
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(configFile)) {
                    props.load(in);
                }
                String t;
                // dictionary file name
                if (((t = (String) props.get("dictionaryFileName")) != null) && !t.equals("")) {
                    dictionaryFileName = t;
                }
                // term <-> translation separator
                if (((t = (String) props.get("termSeparator")) != null) && !t.equals("")) {
                    termSeparator = t;
                }
                // translations are separated with other sign
                if (((t = (String) props.get("translationSeparator")) != null) && !t.equals("")) {
                    translationSeparator = t;
                }
                if (((t = (String) props.get("extendedSeparatorFirst")) != null) && !t.equals("")) {
                    extendedSeparatorFirst = t;
                }
                if (((t = (String) props.get("extendedSeparatorSecond")) != null) && !t.equals("")) {
                    extendedSeparatorSecond = t;
                }
                // is the program centered in the screen?
                if (((t = (String) props.get("centerWindow")) != null) && !t.equals("")) {
                    if (t.equals("true")) {
                        center = true;
                    } else {
                        center = false;
                    }
                    centerMI.setSelected(center);
                }
                // extended question frequency
                if (((t = (String) props.get("showExtendedQuestionDelay")) != null) && !t.equals("")) {
                    // A value that is not a number throws, and the catch below shows the
                    // configuration error and ends the program.
                    showExtendedQuestionDelay = Integer.parseInt(t);
                    extendedQuestionFrequencySMI.setValue(showExtendedQuestionDelay);
                    if (showExtendedQuestionDelay > 0) {
                        extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X",
                                Integer.toString(showExtendedQuestionDelay)));
                    } else {
                        extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
                        extendedQuestionFrequencySMI.setForeground(Color.red);
                    }
                }
                // language
                if (((t = (String) props.get("language")) != null) && !t.equals("")) {
                    if (t.equals("english")) {
                        languageIsEnglish = true;
                    } else {
                        languageIsEnglish = false;
                    }
                    // The strings are loaded and the labels redrawn at once, because the menus
                    // were built earlier in the other language.
                    getLanguageBundle(languageIsEnglish);
                    refreshGui();
                }
                if (((t = (String) props.get("whichLanguageToAsk")) != null) && !t.equals("")) {
                    if (t.equals("first")) {
                        firstLanguageMI.setSelected(true);
                    } else if (t.equals("second")) {
                        secondLanguageMI.setSelected(true);
                    } else if (t.equals("both")) {
                        bothLanguagesMI.setSelected(true);
                    }
                }
                // showHelpDelay
                if (((t = (String) props.get("showHelpDelay")) != null) && !t.equals("")) {
                    // The value is only stored and shown; the countdown already started by
                    // askQuestion uses it on its next ticks.
                    showHelpDelay = Integer.parseInt(t);
                    showHelpDelaySMI.setValue(showHelpDelay);
                    if (showHelpDelay > 0) {
                        showHelpDelaySMI.setTitle(showHelpAfterXSecondsString.replaceAll("X",
                                Integer.toString(showHelpDelay)));
                    } else {
                        showHelpDelaySMI.setTitle(showNoHelpString);
                    }
                }
                // helpDuration
                if (((t = (String) props.get("helpDuration")) != null) && !t.equals("")) {
                    helpDuration = Integer.parseInt(t);
                    helpDurationSMI.setValue(helpDuration);
                    // The slider receives the stored value before a value of 0 or less is replaced
                    // by 3, so the title shows 3 while the slider may show another number.
                    if (helpDuration <= 0) {
                        helpDuration = 3;
                    }
                    helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", Integer.toString(helpDuration)));
                }
                // askSystemTrayQuestionsFrequency
                if (((t = (String) props.get("askSystemTrayQuestionsFrequency")) != null) && !t.equals("")) {
                    askSystemTrayQuestionsFrequency = Integer.parseInt(t);
                    systemTrayFrequencySMI.setValue(askSystemTrayQuestionsFrequency);
                    if (askSystemTrayQuestionsFrequency > 0) {
                        systemTrayFrequencySMI.setTitle(askQuestionsWhenInSystemTrayEveryXMinutesString.replaceAll("X",
                                Integer.toString(askSystemTrayQuestionsFrequency)));
                    } else {
                        systemTrayFrequencySMI.setTitle(askNoQuestionsWhenInSystemTrayString);
                    }
                }
                // last update check
                if (((t = (String) props.get("lastUpdateCheck")) != null) && !t.equals("")) {
                    // The date is kept in the short date format of one fixed locale, so a config
                    // file saved under another locale still parses.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
                    lastUpdateCheck = df.parse(t);
                    Calendar todayCalendar = GregorianCalendar.getInstance();
                    Calendar lastUpdateCheckCalendar = GregorianCalendar.getInstance();
                    lastUpdateCheckCalendar.setTime(lastUpdateCheck);
                    // The age is counted in whole days by integer division: 31 days triggers a
                    // silent online check, while 30 does not.
                    long diffMillis = todayCalendar.getTimeInMillis() - lastUpdateCheckCalendar.getTimeInMillis();
                    long diffDays = diffMillis / (1000 * 60 * 60 * 24);
                    if (diffDays > 30) {
                        checkForUpdatesOnline(true);
                    }
                } else {
                    // A config file without a stored check date also triggers a silent check.
                    checkForUpdatesOnline(true);
                }
            } catch (Exception e) {
                // Any failure while reading or applying the file, including a bad number or an
                // unreadable date, ends the program after this message.
                showMessage(configurationLoadingError, true);
            }
        } else {
            checkForUpdatesOnline(true);
        }
        // A file name given on the command line wins over the dictionaryFileName in the config file.
        if ((wantedDictionaryFileName != null) && !wantedDictionaryFileName.equals("")) {
            dictionaryFileName = wantedDictionaryFileName;
        }
    }

    /** Lets the user choose a dictionary file and loads it */
    public void loadDictionary(boolean exitIfFails) {
        final JFileChooser chooser = new JFileChooser(lastPath);
        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(final File file) {
                // Any name containing .txt is accepted, not only names ending in it; directories
                // stay visible so the user can browse.
                if (file.getName().contains(".txt") || file.isDirectory()) {
                    return true;
                }
                return false;
            }

            @Override
            public String getDescription() {
                return "*.txt";
            }
        });
        int returnVal = chooser.showOpenDialog(thisFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The absolute path is stored, so the config file keeps pointing to this file whatever
            // the working directory is.
            dictionaryFileName = chooser.getSelectedFile().getAbsolutePath();
            lastPath = chooser.getSelectedFile().getPath();
            // it is a new file - so already learnt files are useless
            File frequentVocabularyFile = new File("frequent.txt");
            // Both helper files are deleted before loading, so getDictionary recreates the
            // frequent and learnt lists empty for the new dictionary.
            if (frequentVocabularyFile.exists()) {
                frequentVocabularyFile.delete();
            }
            File alreadyLearntFile = new File("already-learnt.txt");
            if (alreadyLearntFile.exists()) {
                alreadyLearntFile.delete();
            }
            getDictionary(exitIfFails);
        } else if (exitIfFails) {
            System.exit(0);
        }
    }

    /** Scheduling refreshTask */
    private synchronized void refresh(final boolean theSame) {
        // From here until the task runs, right, wrong and the automatic help ignore input, and
        // help and hint run the task early instead.
        refreshing = true;
        if (helpTask != null) {
            helpTask.cancel();
            helpTask = null;
        }
        // The task only posts to the event thread, so running it early from help or hint is also
        // safe for the Swing calls. Only when moving on to a new term is the finished one added to
        // the history, and the icon's rotation is reset.
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        if (!theSame) {
                            addToVocabularyHistory(currentTerm);
                        }
                        setIcon(0);
                        askQuestion(theSame);
                    }
                });
            }
        };
        // The answer stays visible for helpDuration seconds; with 3, the next question comes after
        // 3000 ms.
        timer.schedule(refreshTask, helpDuration * 1000);
    }

    /**
     * Refresh whole GUI after language change
     */
    private void refreshGui() {
        // Every visible label is reset from the string fields that getLanguageBundle has just
        // loaded.
        fileMenu.setText(fileMenuString);
        optionsMenu.setText(optionsMenuString);
        historyVocabularyMenu.setText(historyVocabularyMenuString);
        helpMenu.setText(helpMenuString);
        loadDictionaryMI.setText(loadDictionaryString);
        addToDictionaryMI.setText(addToDictionaryString);
        saveMI.setText(saveChangesString);
        exitMI.setText(exitString);
        alwaysOnTopMI.setText(alwaysOnTopString);
        languageMI.setText(changeLanguageMenuString);
        firstLanguageMI.setText(askOnlyFirstLanguageString);
        secondLanguageMI.setText(askOnlySecondLanguageString);
        bothLanguagesMI.setText(askBothLanguagesString);
        utf8MI.setText(codingUTF8String);
        cp1250MI.setText(codingWindows1250String);
        aboutMI.setText(aboutMenuString);
        showHelpNowMI.setText(showHelpNowString);
        centerMI.setText(centerString);
        showExtendedQuestionNowMI.setText(showExtendedQuestionNowString);
        checkUpdatesMI.setText(checkForUpdatesMenuItemString);
        usageMI.setText(usageMenuString);
        helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", Integer.toString(helpDuration)));
        helpButton.setToolTipText(helpTooltipString);
        extendedQuestionCategory.setToolTipText(extendedQuestionCategoryTooltip);
        extendedQuestionCategory.setBorderTitle(extendedQuestionCategoryFieldTitle);
        // Only the latest extended window's buttons are relabelled; extendedHelpBtn and the others
        // are created with extendedCheckBtn, so checking that one is enough.
        if (extendedCheckBtn != null) {
            extendedCheckBtn.setText(checkExtendedString);
            extendedHelpBtn.setText(helpExtendedString);
            extendedExitBtn.setText(exitExtendedString);
            extendedNextBtn.setText(nextExtendedString);
        }
        if (showExtendedQuestionDelay > 0) {
            extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X",
                    Integer.toString(showExtendedQuestionDelay)));
        } else {
            extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
        }
        if (showHelpDelay > 0) {
            showHelpDelaySMI.setTitle(showHelpAfterXSecondsString.replaceAll("X", Integer.toString(showHelpDelay)));
        } else {
            showHelpDelaySMI.setTitle(showNoHelpString);
        }
        if (askSystemTrayQuestionsFrequency > 0) {
            systemTrayFrequencySMI.setTitle(askQuestionsWhenInSystemTrayEveryXMinutesString.replaceAll("X", Integer.toString(askSystemTrayQuestionsFrequency)));
        } else {
            systemTrayFrequencySMI.setTitle(askNoQuestionsWhenInSystemTrayString);
        }
        setTitle(titleString + dictionaryFileName);
    }

    /** Right answer presentation. */
    private synchronized void right(boolean showCorrectString) {
        // Repeated presses of Enter while the answer is shown are ignored, so an answer cannot be
        // counted twice.
        if (!refreshing) {
            String reason = "";
            if ((currentQuestionType == FIRST_LANGUAGE) || (currentQuestionType == EXTENDED)) {
                reason = currentTerm.getTranslationAsOneString();
            } else {
                reason = currentTerm.getWord();
            }
            String toPresent = "";
            Color backgroundColor;
            // A real right answer gets the prefix, a green background and a point; an exhausted
            // hint shows the bare answer on gray and scores nothing.
            if (showCorrectString) {
                toPresent = goodAnswerString + reason;
                backgroundColor = Color.green;
                rightAnswers++;
            } else {
                toPresent = reason;
                backgroundColor = Color.lightGray;
            }
            answerTextField.setText(toPresent);
            answerTextField.setEditable(false);
            answerTextField.setBackground(backgroundColor);
            refresh(false);
        }
    }

    /**
     * Saves the dictionaries and the configuration to files.
     */
    private void saveConfiguration() {
        // The main dictionary is saved only after one has been loaded.
        if (dictionary != null) {
            dictionary.save();
        }
        saveHelperDictionaries();
        // save configuration to files
        Toolkit.getDefaultToolkit().beep();
        try {
            File configFile = new File(configFileName);
            Properties props = new Properties();
            // dictionary filename
            props.put("dictionaryFileName", dictionaryFileName);
            // term <-> translation separator
            props.put("termSeparator", termSeparator);
            // separator between several translations
            props.put("translationSeparator", translationSeparator);
            // extended question separators
            props.put("extendedSeparatorFirst", extendedSeparatorFirst);
            props.put("extendedSeparatorSecond", extendedSeparatorSecond);
            // is the program centered in the screen?
            if (center) {
                props.put("centerWindow", "true");
            } else {
                props.put("centerWindow", "false");
            }
            // is system in Polish or English?
            if (languageIsEnglish) {
                props.put("language", "english");
            } else {
                props.put("language", "polish");
            }
            props.put("showExtendedQuestionDelay", Integer.toString(showExtendedQuestionDelay));
            if (firstLanguageMI.isSelected()) {
                props.put("whichLanguageToAsk", "first");
            } else if (secondLanguageMI.isSelected()) {
                props.put("whichLanguageToAsk", "second");
            } else {
                props.put("whichLanguageToAsk", "both");
            }
            // showHelpDelay
            props.put("showHelpDelay", Integer.toString(showHelpDelay));
            // helpDuration
            props.put("helpDuration", Integer.toString(helpDuration));
            // lastUpdateCheck
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
            String dateString = df.format(lastUpdateCheck);
            props.put("lastUpdateCheck", dateString);
            // askSystemTrayQuestionsFrequency
            props.put("askSystemTrayQuestionsFrequency", Integer.toString(askSystemTrayQuestionsFrequency));
            // The file is rewritten completely, so keys not written here are lost; when writing
            // fails, only the exception message is shown.
            try (FileOutputStream out = new FileOutputStream(configFile)) {
                props.store(out, null);
            }
        } catch (IOException e) {
            showMessage(e.getMessage(), false);
        }
    }

    /** Save "vocabulary helpers": dedicated dictionaries */
    private void saveHelperDictionaries() {
        // A list that is not loaded yet, as while the update check at start saves, keeps its file.
        // save "frequent vocabulary" dictionary
        if ((frequentVocabularyDictionary != null) && !frequentVocabularyDictionary.isEmpty()) {
            frequentVocabularyDictionary.save();
        } else if (frequentVocabularyDictionary != null) {
            File frequentVocabularyFile = new File("frequent.txt");
            if (frequentVocabularyFile.exists()) {
                frequentVocabularyFile.delete();
            }
        }
        // save "already learnt" dictionary
        if ((alreadyLearntDictionary != null) && !alreadyLearntDictionary.isEmpty()) {
            alreadyLearntDictionary.save();
        } else if (alreadyLearntDictionary != null) {
            File alreadyLearntFile = new File("already-learnt.txt");
            if (alreadyLearntFile.exists()) {
                alreadyLearntFile.delete();
            }
        }
    }

    /**
     * The window icon is turned by degrees, from 0 to 360, as the help countdown runs; the tray
     * image is redrawn each time without turning.
     */
    private void setIcon(int degrees) {
        Graphics2D g2d = null;
        // The first call creates the 50×50 window icon, the 16×16 tray image and the tray icon;
        // the tray icon's action shows and restores the window and takes the icon out of the tray.
        if (imageIcon == null) {
            image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
            imageIcon = new ImageIcon(image);
            trayImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            trayIcon = new TrayIcon(trayImage);
            trayIcon.setToolTip("Words Reminder");
            trayIcon.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    setVisible(true);
                    setExtendedState(JFrame.NORMAL);
                    SystemTray.getSystemTray().remove(trayIcon);
                }
            });
        }
        // Each call repaints the icon as a red square with white "WR"; the rotation is then set by
        // the given number of degrees around the centre, and the image is drawn back onto itself.
        g2d = (Graphics2D) image.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.RED);
        g2d.fillRect(0, 0, 50, 50);
        g2d.setColor(Color.WHITE);
        g2d.setFont(iconFont);
        g2d.drawString("WR", 5, 35);
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(degrees), w / 2, h / 2);
        g2d.transform(affineTransform);
        g2d.drawImage(image, 0, 0, Color.black, this);
        // The tray image is redrawn the same way, but smaller and without rotation.
        g2d = (Graphics2D) trayImage.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.RED);
        g2d.fillRect(0, 0, 50, 50);
        g2d.setColor(Color.WHITE);
        g2d.setFont(trayFont);
        g2d.drawString("WR", 2, 11);
        setIconImage(image);
    }

    /**
     * Blocks the caller until the dialog is closed; with exit set, the process ends right after,
     * so callers can treat that call as final.
     */
    void showMessage(String message, boolean exit) {
        JOptionPane.showMessageDialog(thisFrame, message, "Words Reminder",
                JOptionPane.INFORMATION_MESSAGE, imageIcon);
        if (exit) {
            System.exit(0);
        }
    }

    /**
     * The history is updated before the menu, so the menu always shows the latest entry.
     */
    private void addToVocabularyHistory(ITerm term) {
        historyVocabulary.addToHistory(term);
        updateVocabularyHistory();
    }

    private void updateVocabularyHistory() {
        // The menu is updated on the event thread because this is also called from timer and mouse
        // paths. Only the first size() slots get a term; the rest keep their placeholder.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                for (int i = 0; i < historyVocabulary.size(); i++) {
                    historyVocabularyMI[i].setTerm(historyVocabulary.get(i));
                    historyVocabularyMI[i].setText(historyVocabulary.get(i).toString());
                    // Frequent is checked before learnt and colored red; learnt terms are green,
                    // and any other term is blue.
                    if (frequentVocabularyDictionary.contains(historyVocabulary.get(i))) {
                        historyVocabularyMI[i].setForeground(Color.red);
                    } else if (alreadyLearntDictionary.contains(historyVocabulary.get(i))) {
                        historyVocabularyMI[i].setForeground(Color.green);
                    } else {
                        historyVocabularyMI[i].setForeground(Color.blue);
                    }
                }
            }
        });
    }

    /** Wrong answer presentation. */
    private synchronized void wrong() {
        // The same guard as in right, so a wrong answer cannot be counted twice.
        if (!refreshing) {
            answerTextField.setText(badAnswerString);
            answerTextField.setEditable(false);
            answerTextField.setBackground(Color.red);
            wrongAnswers++;
            // true keeps the same term, so after helpDuration seconds the same question is shown
            // again and the term is not added to the history.
            refresh(true);
        }
    }

    /**
     * 
     * @param mode
     *            Normal mode or hidden to tray mode
     */
    private void updateMode(int mode) {
        // Both modes cancel the help and tray tasks first, so no countdown from the previous mode
        // is left running.
        currentMode = mode;
        if (mode == MODE_NORMAL) {
            if (helpTask != null) {
                helpTask.cancel();
                helpTask = null;
            }
            if (systemTrayTask != null) {
                systemTrayTask.cancel();
                systemTrayTask = null;
            }
            // Returning to normal mode always starts with a new term.
            askQuestion(false);
        } else {
            if (helpTask != null) {
                helpTask.cancel();
                helpTask = null;
            }
            if (systemTrayTask != null) {
                systemTrayTask.cancel();
                systemTrayTask = null;
            }
            // Tray questions start only when a frequency is set; the task ticks once a second and
            // compares its count with the frequency in minutes.
            if (askSystemTrayQuestionsFrequency > 0) {
                timer.schedule(systemTrayTask = new SystemTrayTask(), 1000, 1000);
            }
        }
    }

    private void scheduleExtendedQuestion() {
        if (showExtendedQuestionTimerTask != null) {
            showExtendedQuestionTimerTask.cancel();
        }
        showExtendedQuestionTimerTask = new TimerTask() {

            @Override
            public void run() {
                askExtendedQuestion();
            }
        };
        // The delay is given in minutes and converted to milliseconds; 5 gives a first run after
        // 300000 ms and the same period after that.
        timer.schedule(showExtendedQuestionTimerTask, showExtendedQuestionDelay * 60 * 1000,
                showExtendedQuestionDelay * 60 * 1000);
    }

    private void askExtendedQuestion() {
        // The question is asked on the Swing event thread, whoever calls: the timer, or the thread
        // that starts the program. The window is built there, its buttons clear the ongoing flag
        // there, and a message does not wait for the window's lock that askQuestion holds.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                askGrammarQuestion(50);
            }
        });
    }

    /**
     * 
     * @param counter
     *            Number of failures after which we probably know there is nothing to do
     */
    private void askGrammarQuestion(int counter) {
        // The flag allows at most one extended window from this path; the window's Exit, Next and
        // close handlers, and a full correct answer, clear it again.
        if (grammarQuestionOngoing) {
            // there is already an ongoing asking procedure
            return;
        }
        // Counts the remaining tries: askExtendedQuestion starts at 50, and every file that lacks
        // the chosen category uses one, so after 50 misses the method returns without showing
        // anything.
        if (counter == 0) {
            return;
        }
        grammarQuestionOngoing = true;
        File dir = new File("extended");
        Category cat = null;
        if (dir.exists()) {
            File[] children = dir.listFiles(filenameFilter);
            // A missing directory, one that cannot be listed, or one with no .txt files leaves cat
            // null, which leads to the message at the end.
            if (children != null && children.length != 0) {
                // take a randomly chosen file
                Random r = new Random();
                File file = children[r.nextInt(children.length)];
                cat = new Category();
                try {
                    // The file is parsed in the same encoding as the dictionary.
                    cat.readFromFile(file.getAbsolutePath(), encoding);
                } catch (Exception e) {
                    // A file that cannot be read, or a bad line in it (its number is the message),
                    // is reported and nothing is asked.
                    grammarQuestionOngoing = false;
                    showMessage(dictionaryFileErorString1 + file.getPath() + dictionaryFileErorString2
                            + (e instanceof IllegalArgumentException ? e.getMessage() : ""), false);
                    return;
                }
            }
        }
        if (cat != null) {
            if ((extendedQuestionCategory.getText() != null) && !extendedQuestionCategory.getText().equals("")) {
                // asking only a selected extended category (tense)
                Subcategory subcategory = cat.getSubcategory(extendedQuestionCategory.getText());
                if (subcategory == null) {
                    // this file has no such subcategory - try another one
                    grammarQuestionOngoing = false;
                    askGrammarQuestion(counter - 1);
                } else {
                    showGrammarQuestion(subcategory);
                }
            } else {
                // no category chosen - any category is OK
                Subcategory subcategory = cat.getRandomTense();
                // A file that has no subcategory at all shows the message followed by 2 and then
                // ends the program.
                if (subcategory == null) {
                    showMessage(noExtendedFilesErrorString + "2", true);
                } else {
                    showGrammarQuestion(subcategory);
                }
            }
        } else {
            // no extended files at all
            grammarQuestionOngoing = false;
            showMessage(noExtendedFilesErrorString, false);
        }
    }

    private void showSentenceQuestion(String question, final String answer) {
        final JFrame frame = new JFrame(question);
        frame.setIconImage(image);
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        // question
        c.weightx = 1.0;
        final JLabel label = new JLabel("  " + question + "  ");
        MyMouseListener mml = new MyMouseListener(frame);
        label.addMouseListener(mml);
        label.addMouseMotionListener(mml);
        label.setFont(textFont);
        label.setForeground(Color.blue);
        StringTokenizer tokenizer = new StringTokenizer(answer);
        gridbag.setConstraints(label, c);
        panel.add(label);
        class Pair2 {

            JTextField tf;
            String word;

            public Pair2(JTextField tf, String word) {
                this.tf = tf;
                this.word = word;
            }
        };
        final List<Pair2> words = new ArrayList<Pair2>();
        int i = 1;
        // one field per word of the answer
        final JPanel answerPanel = new JPanel();
        GridBagLayout gridbag2 = new GridBagLayout();
        answerPanel.setLayout(gridbag2);
        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            c.gridx = i++;
            int len = s.length();
            if (len > 4) {
                len = len - len / 4;
            }
            JTextField tf = new JTextField(len);
            tf.setFont(textFont);
            tf.setHorizontalAlignment(JTextField.CENTER);
            tf.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0, 3, 0, 3, Color.white),
                    BorderFactory.createMatteBorder(0, 0, 3, 0, Color.black)));
            gridbag2.setConstraints(tf, c);
            answerPanel.add(tf);
            if (s.contains(",")) {
                s = s.substring(0, s.indexOf(","));
                JLabel l = new JLabel(" , ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            }
            if (s.contains(".")) {
                s = s.substring(0, s.indexOf("."));
                JLabel l = new JLabel(" . ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            }
            if (s.contains("?")) {
                s = s.substring(0, s.indexOf("?"));
                JLabel l = new JLabel(" ? ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            }
            words.add(new Pair2(tf, s));
        }
        answerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        answerPanel.setBackground(Color.white);
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER; // end row
        c.weightx = 1.0;
        gridbag.setConstraints(answerPanel, c);
        panel.add(answerPanel);
        // reveal one randomly chosen word
        Random r = new Random();
        int k = r.nextInt(words.size());
        Pair2 p2 = words.get(k);
        p2.tf.setText(p2.word);
        p2.tf.setEditable(false);
        p2.tf.setFocusable(false);
        p2.tf.setBackground(Color.white);
        // Buttons
        extendedCheckBtn = new JButton(checkExtendedString);
        extendedCheckBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                boolean res = true;
                for (int i = 0; i < words.size(); i++) {
                    Pair2 p = words.get(i);
                    if (!p.word.equalsIgnoreCase(p.tf.getText().trim())) {
                        label.setForeground(Color.red);
                        res = false;
                    } else {
                        p.tf.setBackground(Color.green);
                        p.tf.setEditable(false);
                        label.setForeground(Color.black);
                    }
                }
                if (res) {
                    showMessage(goodAnswerString2, false);
                    frame.dispose();
                } else {
                    showMessage(badAnswerString2, false);
                }
            }
        });
        extendedExitBtn = new JButton(exitExtendedString);
        extendedExitBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                frame.dispose();
            }
        });
        extendedHelpBtn = new JButton(helpExtendedString);
        extendedHelpBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                for (int i = 0; i < words.size(); i++) {
                    Pair2 p = words.get(i);
                    p.tf.setText(p.word);
                    p.tf.setEditable(false);
                    p.tf.setBackground(Color.white);
                    label.setForeground(Color.black);
                }
                extendedCheckBtn.setEnabled(false);
                extendedHelpBtn.setEnabled(false);
            }
        });
        extendedNextBtn = new JButton(nextExtendedString);
        extendedNextBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                frame.dispose();
                askExtendedQuestion();
            }
        });
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(extendedCheckBtn, c2);
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 0.0;
        buttonsPanel.add(extendedHelpBtn, c2);
        c2.gridx = 2;
        c2.gridy = 0;
        buttonsPanel.add(extendedNextBtn, c2);
        c2.gridx = 3;
        c2.gridy = 0;
        buttonsPanel.add(extendedExitBtn, c2);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        gridbag.setConstraints(buttonsPanel, c);
        panel.add(buttonsPanel);
        // main panel
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        frame.getContentPane().add(panel);
        frame.setResizable(false);
        frame.setAlwaysOnTop(true);
        frame.setUndecorated(true);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent arg0) {
                frame.dispose();
            }
        });
        frame.setVisible(true);
        frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - frame.getWidth()) / 2,
                thisFrame.getHeight());
    }

    /**
     * Shows a window asking for all the terms of the given subcategory.
     */
    private void showGrammarQuestion(Subcategory subcategory) {
        // Get Title
        String title;
        // A subcategory with a parent is titled "parent, name"; otherwise only its own name is
        // used.
        if (subcategory.getParentName() != null) {
            title = subcategory.getParentName() + ", " + subcategory.getName();
        } else {
            title = subcategory.getName();
        }
        final JFrame frame = new JFrame(title);
        frame.setIconImage(image);
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        class Pair {

            JTextField tf;
            JLabel label;

            public Pair(JTextField tf, JLabel label) {
                this.tf = tf;
                this.label = label;
            }
        };
        // Each row pairs the word's label with its input field, in the same order as
        // subcategory.getTerm(i), so the Check and Help buttons can match them up by index.
        final List<Pair> rows = new ArrayList<Pair>();
        // Title
        int i = 0;
        // The title label spans both columns of row 0 and, through MyMouseListener, is also the
        // handle for dragging this undecorated window.
        JLabel label = new JLabel(" " + title + " ", JLabel.CENTER);
        MyMouseListener mml = new MyMouseListener(frame);
        label.addMouseListener(mml);
        label.addMouseMotionListener(mml);
        label.setFont(textFont);
        label.setForeground(Color.blue);
        c.gridwidth = 2;
        gridbag.setConstraints(label, c);
        panel.add(label);
        // Rows	
        c.gridwidth = 1;
        // Row i + 1 holds term i: its word right-aligned in column 0 and a 20-column answer field
        // in column 1.
        while (i < subcategory.size()) {
            ITerm term = subcategory.getTerm(i);
            c.gridx = 0;
            c.gridy = i + 1;
            label = new JLabel("  " + term.getWord() + "  ", JLabel.RIGHT);
            label.setFont(textFont);
            gridbag.setConstraints(label, c);
            panel.add(label);
            c.gridx = 1;
            JTextField tf = new JTextField(20);
            tf.setFont(textFont);
            rows.add(new Pair(tf, label));
            gridbag.setConstraints(tf, c);
            panel.add(tf);
            i++;
        }
        // The check button
        extendedCheckBtn = new JButton(checkExtendedString);
        // Every row is checked on each press: correct rows turn green and are locked, wrong rows
        // get a red label. Only when every row is correct does the window close and clear the
        // flag.
        extendedCheckBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                boolean res = true;
                for (int i = 0; i < subcategory.size(); i++) {
                    ITerm term = subcategory.getTerm(i);
                    Pair p = rows.get(i);
                    if (!term.checkTranslation(p.tf.getText())) {
                        p.label.setForeground(Color.red);
                        res = false;
                    } else {
                        p.tf.setBackground(Color.green);
                        p.tf.setEditable(false);
                        p.label.setForeground(Color.black);
                    }
                }
                if (res) {
                    showMessage(goodAnswerString2, false);
                    frame.dispose();
                    grammarQuestionOngoing = false;
                } else {
                    showMessage(badAnswerString2, false);
                }
            }
        });
        // Exit button
        extendedExitBtn = new JButton(exitExtendedString);
        extendedExitBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                grammarQuestionOngoing = false;
                frame.dispose();
            }
        });
        // Help button
        extendedHelpBtn = new JButton(helpExtendedString);
        // Fills every field with its full translation and disables Check and Help; the flag stays
        // set until Next, Exit or closing the window.
        extendedHelpBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                for (int i = 0; i < subcategory.size(); i++) {
                    ITerm term = subcategory.getTerm(i);
                    Pair p = rows.get(i);
                    p.tf.setText(term.getTranslationAsOneString());
                    p.tf.setEditable(false);
                    p.label.setForeground(Color.black);
                }
                extendedCheckBtn.setEnabled(false);
                extendedHelpBtn.setEnabled(false);
            }
        });
        // Next button
        extendedNextBtn = new JButton(nextExtendedString);
        // Next clears the flag before asking again, because askGrammarQuestion would otherwise
        // refuse to open another window.
        extendedNextBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                grammarQuestionOngoing = false;
                frame.dispose();
                askExtendedQuestion();
            }
        });
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(extendedCheckBtn, c2);
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 0.0;
        buttonsPanel.add(extendedHelpBtn, c2);
        c2.gridx = 2;
        c2.gridy = 0;
        buttonsPanel.add(extendedNextBtn, c2);
        c2.gridx = 3;
        c2.gridy = 0;
        buttonsPanel.add(extendedExitBtn, c2);
        c.gridx = 0;
        // The button row goes below the last term row, spanning both columns.
        c.gridy = i + 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(buttonsPanel, c);
        panel.add(buttonsPanel);
        // main panel
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        frame.getContentPane().add(panel);
        frame.setResizable(false);
        frame.setAlwaysOnTop(true);
        frame.setUndecorated(true);
        frame.pack();
        // Closing the window by other means also clears the flag, so extended questions are not
        // blocked afterwards.
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent arg0) {
                grammarQuestionOngoing = false;
                frame.dispose();
            }
        });
        frame.setVisible(true);
        // The location is set after the window is shown and packed, so the width used for
        // horizontal centring is the real one; y equals the main window's height.
        frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - frame.getWidth()) / 2,
                thisFrame.getHeight());
    }

    /**
     * Makes an undecorated frame draggable by any component it is attached to; the constructor
     * takes the frame to move, which need not be the component's own window.
     */
    public class MyMouseListener implements MouseListener, MouseMotionListener {

        private Point location;
        private MouseEvent pressed;
        private JFrame frame;

        public MyMouseListener(JFrame frame) {
            this.frame = frame;
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent me) {
            // The new position is the frame's current position moved by how far the mouse has
            // travelled since the press, measured in the component's coordinates. A press at (10,
            // 5) and a drag event at (14, 5) move the frame 4 pixels right.
            location = frame.getLocation(location);
            int x = location.x - pressed.getX() + me.getX();
            int y = location.y - pressed.getY() + me.getY();
            frame.setLocation(x, y);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mousePressed(MouseEvent me) {
            // Every drag begins with a press, so pressed is set before mouseDragged reads it.
            pressed = me;
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

    class HelpDurationChangeListener implements ChangeListener {

        /**
         * Ignores values while the knob is being dragged; a value of 0 is pushed back to 1, so an
         * answer is always shown for at least one second.
         */
        public void stateChanged(ChangeEvent e) {
            if (helpDurationSMI.getValueIsAdjusting()) {
                return;
            }
            helpDuration = helpDurationSMI.getValue();
            if (helpDuration == 0) {
                helpDuration = 1;
                helpDurationSMI.setValue(helpDuration);
            }
            helpDurationSMI.setForeground(Color.blue);
            helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", Integer.toString(helpDuration)));
        }
    }

    /**
     * One-second tick of the help countdown: while a pause is set it counts the pause down,
     * otherwise it advances the bar and fills in help when the delay is reached. With a delay of
     * 20 and ticks starting after 1 s, help appears after about 20 s.
     */
    class HelpTask extends TimerTask {

        private int count;
        /**
         * Seconds still to skip; the key listener sets 3 while the user types, and the II button
         * sets Integer.MAX_VALUE.
         */
        private int pause;

        public void pause(int seconds) {
            pause = seconds;
        }

        public boolean isPaused() {
            if (pause > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            if (pause > 0) {
                pause--;
            } else {
                count++;
                // The bar, the icon and help change Swing state, so they are posted to the event
                // thread instead of running on the timer thread.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        answerTextField.setPart(count);
                        // Equality is tested, so help fires exactly once per task; askQuestion and
                        // refresh cancel the task before the next question.
                        if (count == showHelpDelay) {
                            help();
                        }
                    }
                });
            }
        }
    }

    class ShowHelpChangeListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            if (showHelpDelaySMI.getValueIsAdjusting()) {
                return;
            }
            // A change takes effect at once: the current countdown is dropped, and a new one
            // starts from zero with the new delay for the current question.
            showHelpDelay = showHelpDelaySMI.getValue();
            if (showHelpDelay == 0) {
                showHelpDelaySMI.setForeground(Color.red);
                showHelpDelaySMI.setTitle(showNoHelpString);
            } else {
                showHelpDelaySMI.setForeground(Color.blue);
                showHelpDelaySMI.setTitle(showHelpAfterXSecondsString.replaceAll("X", Integer.toString(showHelpDelay)));
            }
            // showing or not showing the delay bar within answer field rectangle
            answerTextField.setShowTime(showHelpDelay > 0);
            // kill the old help task
            if (helpTask != null) {
                helpTask.cancel();
                helpTask = null;
            }
            // new help task
            if (showHelpDelay > 0) {
                timer.schedule(helpTask = new HelpTask(), 1000, 1000);
            }
        }
    }

    /**
     * Answer field that draws the help countdown as a bar and shortens text that does not fit.
     */
    class TimerTextField extends JTextField {

        private int part = 0;
        private Color partColor = Color.red;
        private boolean showTime = true;

        public TimerTextField(int columns) {
            super(columns);
        }

        @Override
        public synchronized void paint(Graphics g) {
            try {
                if (g != null) {
                    super.paint(g);
                    if (showTime) {
                        int width = this.getBounds().width;
                        // The bar grows by one equal slice per tick; with a width of 200 and a
                        // delay of 20, part 5 draws a bar 50 pixels long and 2 pixels high along
                        // the top.
                        double onePartWidth = (double) width / showHelpDelay;
                        g.setColor(partColor);
                        g.fillRect(1, 1, (int) (part * onePartWidth), 2);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        public synchronized void setPart(int part) {
            this.part = part;
            // The window icon is turned in step with the bar: part 5 of a 20-second delay gives 90
            // degrees.
            double degrees = ((double) part / showHelpDelay) * 360;
            setIcon((int) degrees);
            repaint();
        }

        public synchronized void setShowTime(boolean show) {
            this.showTime = show;
            // Turning the bar on or off also resets it to empty and straightens the icon.
            setPart(0);
        }

        @Override
        public synchronized void setText(String text) {
            Graphics g = getGraphics();
            FontMetrics metrics = g.getFontMetrics(getFont());
            g.dispose();
            int i = 5;
            String cutText = text;
            double width = metrics.stringWidth(cutText);
            // While the text is too wide for the field minus 10 pixels, one more character is cut
            // and "..." added: the first try drops the last 5 characters, the next 6, and so on.
            while (width > getWidth() - 10) {
                cutText = text.substring(0, text.length() - i).trim() + "...";
                width = metrics.stringWidth(cutText);
                i++;
            }
            super.setText(cutText);
            // The caret goes back to the start so the beginning of a long answer stays in view.
            setCaretPosition(0);
        }
    }

    /**
     * One-second tick used in tray mode; it asks once, when the count reaches the frequency in
     * minutes times 60. With 30, that happens after 1800 ticks, about half an hour.
     */
    class SystemTrayTask extends TimerTask {

        private int count;
        private int pause;

        public void pause(int seconds) {
            this.pause = seconds;
        }

        public boolean isPaused() {
            if (pause > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            if (pause > 0) {
                pause--;
            } else {
                count++;
                // The limit is recomputed on each tick, so a change made with the slider applies
                // to the task that is already running.
                int limit = askSystemTrayQuestionsFrequency * 60;
                if (count == limit) {
                    askQuestion(false);
                }
            }
        }
    }

    /**
     * Painted body of the tray popup frame; it slides the frame up from, and back down to, the
     * bottom-right corner of the usable screen area.
     */
    class SystemTrayComponent extends JComponent implements ComponentListener, WindowFocusListener, MouseListener {

        private JFrame _frame;
        private String _question;
        private Font font = new Font("Courier New", Font.BOLD, 12);

        public SystemTrayComponent(JFrame frame, String question) {
            _frame = frame;
            _question = question;
            // Registered on the main window: when it is closed, a fresh tray countdown is started
            // if a tray frequency is set.
            Reminder.this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent arg0) {
                    if (systemTrayTask != null) {
                        systemTrayTask.cancel();
                        systemTrayTask = null;
                    }
                    if (askSystemTrayQuestionsFrequency > 0) {
                        timer.schedule(systemTrayTask = new SystemTrayTask(), 1000, 1000);
                    }
                }
            });
            _frame.addComponentListener(this);
            _frame.addWindowFocusListener(this);
            _frame.addMouseListener(this);
        }

        protected void hideGently() {
            // Runs on its own thread so the 20 ms steps do not block the caller; the frame shrinks
            // by 1 pixel per step, with its bottom kept at the screen's edge, and is then hidden.
            new Thread(new Runnable() {

                public void run() {
                    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    Rectangle bounds = env.getMaximumWindowBounds();
                    // When the usable area starts to the right of x = 0, its x offset is added to
                    // the width, so that the width value can serve as the right edge for
                    // placement.
                    if (bounds.x > 0) {
                        bounds.width += bounds.x;
                    }
                    for (int i = getHeight(); i >= 0; i--) {
                        _frame.setSize(getWidth(), i);
                        repaint();
                        _frame.setLocation(bounds.width - getWidth(), bounds.height - i);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    _frame.setVisible(false);
                }
            }).start();
        }

        protected void showGently() {
            new Thread(new Runnable() {

                public void run() {
                    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
                    Rectangle bounds = env.getMaximumWindowBounds();
                    if (bounds.x > 0) {
                        bounds.width += bounds.x;
                    }
                    // Grows the frame from 1 to 70 pixels high in 20 ms steps, about 1.4 s. The
                    // width is 350, or wider when needed so that there are 100 pixels on each side
                    // of the question: a 300-pixel question gives 500.
                    int width = 350;
                    int height = 70;
                    int i = 1;
                    _frame.setSize(width, i);
                    _frame.setLocation(bounds.width - width, bounds.height - i);
                    _frame.setVisible(true);
                    Graphics g = getGraphics();
                    if (g != null) {
                        FontMetrics metrics = g.getFontMetrics(getFont());
                        double questionWidth = metrics.stringWidth(_question);
                        if (width - 200 < questionWidth) {
                            width = (int) (questionWidth + 200);
                        }
                    }
                    while (i <= height) {
                        _frame.setSize(width, i);
                        _frame.setLocation(bounds.width - width, bounds.height - i);
                        repaint();
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                }
            }).start();
        }

        public void setQuestion(String question) {
            this._question = question;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            // The heights 70, 65 and 60 used below match the 70-pixel height that showGently grows
            // the frame to.
            FontMetrics metrics = getGraphics().getFontMetrics(this.font);
            g2.setColor(new Color(250, 250, 210));
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Polygon
            g2.setColor(Color.LIGHT_GRAY);
            Polygon shade = new Polygon();
            shade.addPoint(0, 70);
            shade.addPoint(5, 65);
            shade.addPoint(getWidth() - 5, 65);
            shade.addPoint(getWidth() - 5, 5);
            shade.addPoint(getWidth(), 0);
            shade.addPoint(getWidth(), 70);
            g2.fillPolygon(shade);
            // Wyraźne krawędzie
            g2.setColor(Color.gray);
            g2.drawLine(0, 0, 5, 5);
            g2.drawLine(0, 70, 5, 65);
            g2.drawLine(getWidth() - 5, 65, getWidth(), 70);
            g2.drawLine(getWidth() - 5, 5, getWidth(), 0);
            // Rect
            g2.drawRect(0, 0, getWidth(), getHeight());
            g2.drawRect(5, 5, getWidth() - 10, 60);
            g2.setColor(new Color(0, 0, 0, 200));
            g2.setFont(font);
            double questionWidth = metrics.stringWidth(_question);
            // The question is centred horizontally, with its baseline at y = 40, in slightly
            // transparent black.
            int x = (int) ((getWidth() - questionWidth) / 2.0d);
            g2.drawString(_question, x, 40);
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
            repaint();
        }

        public void componentResized(ComponentEvent e) {
            repaint();
        }

        public void componentShown(ComponentEvent e) {
            repaint();
        }

        public void windowGainedFocus(WindowEvent e) {
            repaint();
        }

        public void windowLostFocus(WindowEvent e) {
            repaint();
        }

        public void mouseClicked(MouseEvent arg0) {
            // Clicking the popup slides it away at once, without waiting for the 20-second timer.
            hideGently();
        }

        public void mouseEntered(MouseEvent arg0) {
        }

        public void mouseExited(MouseEvent arg0) {
        }

        public void mousePressed(MouseEvent arg0) {
        }

        public void mouseReleased(MouseEvent arg0) {
        }
    }
}
