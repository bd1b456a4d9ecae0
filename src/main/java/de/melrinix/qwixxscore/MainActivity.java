/*
 * Keeps a score sheet made of four coloured rows of eleven numbered cells and a row of four
 * penalty cells. The game is stored only as a move-history string plus a layout choice in the
 * activity's private preferences. Each change takes one path: a cell click (action), undo (back)
 * or a menu choice rewrites the stored history, then updateView picks the colour and number grids,
 * calls updateStates to replay the history into the state grid, and repaints every button and
 * score field. The state grid is never edited directly by clicks, so the history string is the
 * single source of truth and is replayed before state is read.
 */
package de.melrinix.qwixxscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Preferences of this activity from getPreferences, holding the history under the spielverlauf
     * key and the layout under the variante key; both are read fresh from here on each use.
     */
    private SharedPreferences sharedPref;
    /**
     * A single editor created in onCreate and reused for every write; each write path calls commit
     * right away, so the following updateView or updateStates reads the new value.
     */
    private SharedPreferences.Editor editor;

    /**
     * Colour code per cell, indexed [row][column]: 0 to 3 select a row palette in colorValue and 4
     * marks the penalty row; rows 0-3 have 11 entries, row 4 has 4, and updateView rebuilds it for
     * the chosen layout.
     */
    private int[][] colour;
    /**
     * Labels for the 44 number buttons of rows 0 to 3; the penalty row has no entry here, so its
     * buttons get no number.
     */
    private int[][] number;
    /**
     * Per-cell status rebuilt from the history by updateStates: 1 means still open, 0 means
     * skipped or locked and no longer markable, 2 means marked; in row 4 a 2 means a penalty
     * taken.
     */
    private int[][] state;

    /**
     * Installed as the action bar so onCreateOptionsMenu can place the layout menu in it.
     */
    Toolbar toolbar;

    /**
     * Maps a colour code and a state to a hex string for Color.parseColor: state 2 gives the dark
     * grey in every row, codes 0-3 give their stronger shade when the cell is open (1) and their
     * paler shade otherwise, and code 4 or any other code gives the light grey. Example: colour 2
     * with state 0 returns row 2's paler shade.
     */
    private String colorValue(int color, int state) {
        String colorLight;
        String colorDark;
        String colorDefault = "#dcdcdc";
        String colorBlocked = "#6e6e6e";
        String colorValue;

        // Marked cells share one grey in every row, so a mark hides the row colour and reads the
        // same everywhere.
        if (state == 2) {
            colorValue = colorBlocked;
        } else {

            switch (color) {
                case 0:
                    colorLight = "#f87171";
                    colorDark = "#f54141";

                    // Any state other than 1 reaches this branch only as 0 from updateStates, so
                    // skipped and locked cells show the paler shade.
                    colorValue = state == 1 ? colorDark : colorLight;
                    break;
                case 1:
                    colorLight = "#f9f48d";
                    colorDark = "#f5ec41";

                    colorValue = state == 1 ? colorDark : colorLight;
                    break;
                case 2:
                    colorLight = "#89e98b";
                    colorDark = "#3bdb3e";

                    colorValue = state == 1 ? colorDark : colorLight;
                    break;
                case 3:
                    colorLight = "#8d8ff9";
                    colorDark = "#4144f5";

                    colorValue = state == 1 ? colorDark : colorLight;
                    break;
                // Code 4 belongs to the penalty row, which looks the same when open or empty; only
                // its filled cells (state 2, handled above) differ.
                case 4:
                    colorValue = colorDefault;
                    break;
                default:
                    colorValue = colorDefault;
            }

        }

        return colorValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Every layout item clears the move history before storing the new layout, so switching layout
     * starts a new empty sheet; updateView then redraws from the stored layout.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.varianteA:
                // Werte in Datenbank schreiben
                this.editor.putString("de.melrinix.qwixxscore.spielverlauf", "");
                // The stored value must match a case in updateView's switch; any unknown value
                // falls through to the standard layout there.
                this.editor.putString("de.melrinix.qwixxscore.variante", "varianteA");

                // commit writes synchronously, so updateView's getString calls below already see
                // the empty history and the new layout.
                this.editor.commit();

                updateView();
                return true;

            case R.id.varianteB:
                // Werte in Datenbank schreiben
                this.editor.putString("de.melrinix.qwixxscore.spielverlauf", "");
                this.editor.putString("de.melrinix.qwixxscore.variante", "varianteB");

                this.editor.commit();

                updateView();
                return true;

            case R.id.normal:
                // Werte in Datenbank schreiben
                this.editor.putString("de.melrinix.qwixxscore.spielverlauf", "");
                this.editor.putString("de.melrinix.qwixxscore.variante", "normal");

                this.editor.commit();

                updateView();
                return true;

            // Other ids are reported as handled without further work.
            default:
                return true;
        }
    }

    /**
     * Sets up the toolbar and preferences before the first updateView, since updateView reads
     * sharedPref and every write path uses editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Datenbank Bundle laden
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Farben, Nr der Buttons
        colour = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                             {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                             {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                             {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                             {4, 4, 4, 4}};

        // These starting grids are replaced by the updateView call at the end of this method,
        // which picks them from the stored layout.
        number = new int[][]{{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                           {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                           {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2},
                           {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2}};

        // Every cell starts open; updateStates rebuilds this grid from the history anyway.
        state = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1}};

        // Draws the sheet from whatever history is already stored, so a game in progress reappears
        // after the activity is recreated.
        updateView();
    }

    /**
     * Replays the stored history from an all-open grid. Entries are two-character codes ended by
     * ';': a row digit 0-3 followed by a column digit 0-9, 'a' for column 10 or 'x' to lock the
     * row, while "xx" records a penalty. Example: "03;0a;xx;" marks row 0 column 3 (columns 0-2
     * become 0), then column 10 (columns 4-9 become 0), and fills penalty cell 0.
     */
    public void updateStates() {

        // A missing key gives an empty history, which replays to an all-open sheet.
        String spielverlauf = sharedPref.getString("de.melrinix.qwixxscore.spielverlauf", "");

        // initialisiere für leeren Spielverlauf
        int fehlwuerfe = 0;
        // A fresh grid is built on each call because replay only moves cells away from 1, and it
        // must not carry marks from an earlier replay, such as one undone by back.
        state = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                          {1, 1, 1, 1}};

        // An empty history splits into one empty string, which the "" case skips; String.split
        // drops trailing empty entries, so the final ';' adds none.
        String[] list = spielverlauf.split(";");

        // Spielverlauf durchgehen und state erzeugen
        for (String move : list) {

            switch (move) {
                case "":
                    break;
                case "xx":
                    fehlwuerfe += 1;
                    break;
                default:

                    // The row is the first character read as a digit; entries come only from
                    // button tags appended by action, which fixes this format.
                    int row = Integer.parseInt(move.substring(0, 1));
                    String second = move.substring(1, 2);

                    // falls x, sperre ganze Reihe
                    if (second.equals("x")) {
                        // Locking turns every open cell of the row, column 10 included, to 0 but
                        // keeps marks at 2, so the row keeps its score and action can no longer
                        // mark or relock it.
                        for (int i = 0; i < 11; i++) {

                            // sperre nur, wenn nicht state 2
                            if (state[row][i] == 1) {
                                state[row][i] = 0;
                            }
                        }
                        // continue moves on to the next history entry, since the column logic
                        // below does not apply to a lock.
                        continue;
                    }

                    // wähle die zu markierende Stelle aus
                    int column = 10;
                    // Only "a" stands for column 10; any other second character is read as a
                    // column digit.
                    if (!second.equals("a")) {
                        column = Integer.parseInt(second);
                    }

                    // setze Wert auf aktuell markiert
                    state[row][column] = 2;

                    // markiere Zahlen, die vor dem angeklickten stehen als nicht mehr nutzbar
                    for (int i = 0; i < column; i++) {
                        // Cells already marked stay 2; only open cells left of the new mark become
                        // 0, which together with action's open-cell check enforces left-to-right
                        // marking.
                        if (state[row][i] == 1) {
                            state[row][i] = 0;
                        }
                    }

                    break;
            }
        }

        // Row 4 has only four cells, so the count is capped at four before filling it.
        if (fehlwuerfe > 4) {
            fehlwuerfe = 4;
        }

        // setze Kuerzel der verworfenen Firlis
        for (int i = 0; i < fehlwuerfe; i++) {
            // Penalties fill row 4 from the left, so the count alone decides which cells show as
            // taken.
            state[4][i] = 2;
        }
    }

    /**
     * Rebuilds the whole screen from preferences: chooses colour and number grids for the stored
     * layout, replays the history via updateStates, paints and labels the buttons, then computes
     * and shows the scores. Every change in this class redraws through here.
     */
    public void updateView() {

        // A missing key falls back to "normal".
        String variante = sharedPref.getString("de.melrinix.qwixxscore.variante", "normal");

        // Layout A mixes colours within each row but keeps ordered numbers; layout B keeps one
        // colour per row but scrambles the numbers; any other value gives one colour per row, with
        // rows 0-1 ascending and rows 2-3 descending.
        switch (variante) {
            case "varianteA":
                colour = new int[][]{{1, 1, 1, 3, 3, 3, 2, 2, 2, 0, 0},
                                     {0, 0, 2, 2, 2, 2, 3, 3, 1, 1, 1},
                                     {3, 3, 3, 1, 1, 1, 0, 0, 0, 2, 2},
                                     {2, 2, 0, 0, 0, 0, 1, 1, 3, 3, 3},
                                     {4, 4, 4, 4}};

                number = new int[][]{{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                                     {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                                     {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2},
                                     {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2}};
                break;
            case "varianteB":
                colour = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                                {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                                {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                                {4, 4, 4, 4}};

                number = new int[][]{{10, 6, 2, 8, 3, 4, 12, 5, 9, 7, 11},
                                   {9, 12, 4, 6, 7, 2, 5, 8, 11, 3, 10},
                                   {8, 2, 10, 12, 6, 9, 7, 4, 5, 11, 3},
                                   {5, 7, 11, 9, 12, 3, 8, 10, 2, 6, 4}};
                break;
            default:
                colour = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                                {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                                {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
                                {4, 4, 4, 4}};

                number = new int[][]{{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                                   {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
                                   {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2},
                                   {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2}};
                break;
        }

        // State is replayed after the grids are chosen and before painting, since the colours
        // below depend on it.
        updateStates();

        // Erstell jeden Button
        final Button b00 = (Button) findViewById(R.id.button00);
        final Button b01 = (Button) findViewById(R.id.button01);
        final Button b02 = (Button) findViewById(R.id.button02);
        final Button b03 = (Button) findViewById(R.id.button03);
        final Button b04 = (Button) findViewById(R.id.button04);
        final Button b05 = (Button) findViewById(R.id.button05);
        final Button b06 = (Button) findViewById(R.id.button06);
        final Button b07 = (Button) findViewById(R.id.button07);
        final Button b08 = (Button) findViewById(R.id.button08);
        final Button b09 = (Button) findViewById(R.id.button09);
        final Button b0a = (Button) findViewById(R.id.button0a);
        // Button ids follow the tags: row digit plus column digit, 'a' for column 10, or 'x' for
        // the row's lock button.
        final Button b0x = (Button) findViewById(R.id.button0x);
        final Button b10 = (Button) findViewById(R.id.button10);
        final Button b11 = (Button) findViewById(R.id.button11);
        final Button b12 = (Button) findViewById(R.id.button12);
        final Button b13 = (Button) findViewById(R.id.button13);
        final Button b14 = (Button) findViewById(R.id.button14);
        final Button b15 = (Button) findViewById(R.id.button15);
        final Button b16 = (Button) findViewById(R.id.button16);
        final Button b17 = (Button) findViewById(R.id.button17);
        final Button b18 = (Button) findViewById(R.id.button18);
        final Button b19 = (Button) findViewById(R.id.button19);
        final Button b1a = (Button) findViewById(R.id.button1a);
        final Button b1x = (Button) findViewById(R.id.button1x);
        final Button b20 = (Button) findViewById(R.id.button20);
        final Button b21 = (Button) findViewById(R.id.button21);
        final Button b22 = (Button) findViewById(R.id.button22);
        final Button b23 = (Button) findViewById(R.id.button23);
        final Button b24 = (Button) findViewById(R.id.button24);
        final Button b25 = (Button) findViewById(R.id.button25);
        final Button b26 = (Button) findViewById(R.id.button26);
        final Button b27 = (Button) findViewById(R.id.button27);
        final Button b28 = (Button) findViewById(R.id.button28);
        final Button b29 = (Button) findViewById(R.id.button29);
        final Button b2a = (Button) findViewById(R.id.button2a);
        final Button b2x = (Button) findViewById(R.id.button2x);
        final Button b30 = (Button) findViewById(R.id.button30);
        final Button b31 = (Button) findViewById(R.id.button31);
        final Button b32 = (Button) findViewById(R.id.button32);
        final Button b33 = (Button) findViewById(R.id.button33);
        final Button b34 = (Button) findViewById(R.id.button34);
        final Button b35 = (Button) findViewById(R.id.button35);
        final Button b36 = (Button) findViewById(R.id.button36);
        final Button b37 = (Button) findViewById(R.id.button37);
        final Button b38 = (Button) findViewById(R.id.button38);
        final Button b39 = (Button) findViewById(R.id.button39);
        final Button b3a = (Button) findViewById(R.id.button3a);
        final Button b3x = (Button) findViewById(R.id.button3x);
        // bx1 to bx4 are the four penalty cells of row 4.
        final Button bx1 = (Button) findViewById(R.id.buttonx1);
        final Button bx2 = (Button) findViewById(R.id.buttonx2);
        final Button bx3 = (Button) findViewById(R.id.buttonx3);
        final Button bx4 = (Button) findViewById(R.id.buttonx4);

        // Setze die Farben
        b00.setBackgroundColor(Color.parseColor(colorValue(colour[0][0], state[0][0])));
        b01.setBackgroundColor(Color.parseColor(colorValue(colour[0][1], state[0][1])));
        b02.setBackgroundColor(Color.parseColor(colorValue(colour[0][2], state[0][2])));
        b03.setBackgroundColor(Color.parseColor(colorValue(colour[0][3], state[0][3])));
        b04.setBackgroundColor(Color.parseColor(colorValue(colour[0][4], state[0][4])));
        b05.setBackgroundColor(Color.parseColor(colorValue(colour[0][5], state[0][5])));
        b06.setBackgroundColor(Color.parseColor(colorValue(colour[0][6], state[0][6])));
        b07.setBackgroundColor(Color.parseColor(colorValue(colour[0][7], state[0][7])));
        b08.setBackgroundColor(Color.parseColor(colorValue(colour[0][8], state[0][8])));
        b09.setBackgroundColor(Color.parseColor(colorValue(colour[0][9], state[0][9])));
        b0a.setBackgroundColor(Color.parseColor(colorValue(colour[0][10], state[0][10])));
        // The lock button uses column 10's colour and state, so it turns pale once the row is
        // locked and grey once column 10 is marked.
        b0x.setBackgroundColor(Color.parseColor(colorValue(colour[0][10], state[0][10])));
        b10.setBackgroundColor(Color.parseColor(colorValue(colour[1][0], state[1][0])));
        b11.setBackgroundColor(Color.parseColor(colorValue(colour[1][1], state[1][1])));
        b12.setBackgroundColor(Color.parseColor(colorValue(colour[1][2], state[1][2])));
        b13.setBackgroundColor(Color.parseColor(colorValue(colour[1][3], state[1][3])));
        b14.setBackgroundColor(Color.parseColor(colorValue(colour[1][4], state[1][4])));
        b15.setBackgroundColor(Color.parseColor(colorValue(colour[1][5], state[1][5])));
        b16.setBackgroundColor(Color.parseColor(colorValue(colour[1][6], state[1][6])));
        b17.setBackgroundColor(Color.parseColor(colorValue(colour[1][7], state[1][7])));
        b18.setBackgroundColor(Color.parseColor(colorValue(colour[1][8], state[1][8])));
        b19.setBackgroundColor(Color.parseColor(colorValue(colour[1][9], state[1][9])));
        b1a.setBackgroundColor(Color.parseColor(colorValue(colour[1][10], state[1][10])));
        b1x.setBackgroundColor(Color.parseColor(colorValue(colour[1][10], state[1][10])));
        b20.setBackgroundColor(Color.parseColor(colorValue(colour[2][0], state[2][0])));
        b21.setBackgroundColor(Color.parseColor(colorValue(colour[2][1], state[2][1])));
        b22.setBackgroundColor(Color.parseColor(colorValue(colour[2][2], state[2][2])));
        b23.setBackgroundColor(Color.parseColor(colorValue(colour[2][3], state[2][3])));
        b24.setBackgroundColor(Color.parseColor(colorValue(colour[2][4], state[2][4])));
        b25.setBackgroundColor(Color.parseColor(colorValue(colour[2][5], state[2][5])));
        b26.setBackgroundColor(Color.parseColor(colorValue(colour[2][6], state[2][6])));
        b27.setBackgroundColor(Color.parseColor(colorValue(colour[2][7], state[2][7])));
        b28.setBackgroundColor(Color.parseColor(colorValue(colour[2][8], state[2][8])));
        b29.setBackgroundColor(Color.parseColor(colorValue(colour[2][9], state[2][9])));
        b2a.setBackgroundColor(Color.parseColor(colorValue(colour[2][10], state[2][10])));
        b2x.setBackgroundColor(Color.parseColor(colorValue(colour[2][10], state[2][10])));
        b30.setBackgroundColor(Color.parseColor(colorValue(colour[3][0], state[3][0])));
        b31.setBackgroundColor(Color.parseColor(colorValue(colour[3][1], state[3][1])));
        b32.setBackgroundColor(Color.parseColor(colorValue(colour[3][2], state[3][2])));
        b33.setBackgroundColor(Color.parseColor(colorValue(colour[3][3], state[3][3])));
        b34.setBackgroundColor(Color.parseColor(colorValue(colour[3][4], state[3][4])));
        b35.setBackgroundColor(Color.parseColor(colorValue(colour[3][5], state[3][5])));
        b36.setBackgroundColor(Color.parseColor(colorValue(colour[3][6], state[3][6])));
        b37.setBackgroundColor(Color.parseColor(colorValue(colour[3][7], state[3][7])));
        b38.setBackgroundColor(Color.parseColor(colorValue(colour[3][8], state[3][8])));
        b39.setBackgroundColor(Color.parseColor(colorValue(colour[3][9], state[3][9])));
        b3a.setBackgroundColor(Color.parseColor(colorValue(colour[3][10], state[3][10])));
        b3x.setBackgroundColor(Color.parseColor(colorValue(colour[3][10], state[3][10])));
        // Penalty buttons use colour 4, so they stay light grey until filled and turn dark grey
        // once their state is 2.
        bx1.setBackgroundColor(Color.parseColor(colorValue(colour[4][0], state[4][0])));
        bx2.setBackgroundColor(Color.parseColor(colorValue(colour[4][1], state[4][1])));
        bx3.setBackgroundColor(Color.parseColor(colorValue(colour[4][2], state[4][2])));
        bx4.setBackgroundColor(Color.parseColor(colorValue(colour[4][3], state[4][3])));

        // Only number cells get labels; lock and penalty buttons keep their existing text.
        b00.setText(Integer.toString(number[0][0]));
        b01.setText(Integer.toString(number[0][1]));
        b02.setText(Integer.toString(number[0][2]));
        b03.setText(Integer.toString(number[0][3]));
        b04.setText(Integer.toString(number[0][4]));
        b05.setText(Integer.toString(number[0][5]));
        b06.setText(Integer.toString(number[0][6]));
        b07.setText(Integer.toString(number[0][7]));
        b08.setText(Integer.toString(number[0][8]));
        b09.setText(Integer.toString(number[0][9]));
        b0a.setText(Integer.toString(number[0][10]));
        b10.setText(Integer.toString(number[1][0]));
        b11.setText(Integer.toString(number[1][1]));
        b12.setText(Integer.toString(number[1][2]));
        b13.setText(Integer.toString(number[1][3]));
        b14.setText(Integer.toString(number[1][4]));
        b15.setText(Integer.toString(number[1][5]));
        b16.setText(Integer.toString(number[1][6]));
        b17.setText(Integer.toString(number[1][7]));
        b18.setText(Integer.toString(number[1][8]));
        b19.setText(Integer.toString(number[1][9]));
        b1a.setText(Integer.toString(number[1][10]));
        b20.setText(Integer.toString(number[2][0]));
        b21.setText(Integer.toString(number[2][1]));
        b22.setText(Integer.toString(number[2][2]));
        b23.setText(Integer.toString(number[2][3]));
        b24.setText(Integer.toString(number[2][4]));
        b25.setText(Integer.toString(number[2][5]));
        b26.setText(Integer.toString(number[2][6]));
        b27.setText(Integer.toString(number[2][7]));
        b28.setText(Integer.toString(number[2][8]));
        b29.setText(Integer.toString(number[2][9]));
        b2a.setText(Integer.toString(number[2][10]));
        b30.setText(Integer.toString(number[3][0]));
        b31.setText(Integer.toString(number[3][1]));
        b32.setText(Integer.toString(number[3][2]));
        b33.setText(Integer.toString(number[3][3]));
        b34.setText(Integer.toString(number[3][4]));
        b35.setText(Integer.toString(number[3][5]));
        b36.setText(Integer.toString(number[3][6]));
        b37.setText(Integer.toString(number[3][7]));
        b38.setText(Integer.toString(number[3][8]));
        b39.setText(Integer.toString(number[3][9]));
        b3a.setText(Integer.toString(number[3][10]));

        // Indexes 0-3 hold the row scores and index 4 holds the penalty total.
        int[] points = new int[5];
        points[0] = 0;
        points[1] = 0;
        points[2] = 0;
        points[3] = 0;
        points[4] = 0;

        // Zähle gesetzte Kreuze in jeder Reihe
        for (int i = 0; i < 4; i++) {

            // n counts marks so far in the row, and each new mark adds the new count, so k marks
            // score 1+2+...+k = k(k+1)/2; skipped cells between marks do not reset it.
            int n = 0;

            for (int j = 0; j < 11; j++) {

                if (state[i][j] == 2) {
                    n++;
                    points[i] += n;

                    // A mark in column 10 counts twice and also adds the next count. Example:
                    // marks in columns 0, 2, 5, 8 and 10 give 1+2+3+4+5 = 15, then +6 = 21.
                    if (j == 10) {
                        n++;
                        points[i] += n;
                    }
                }
            }
        }

        // Finde gesetzte Firlis
        for (int i = 0; i < 4; i++) {

            // Each filled penalty cell costs five, so the penalty reaches at most 20 with four
            // cells.
            if (state[4][i] == 2) {
                points[4] += 5;
            }
        }

        // Berechne Punktesumme
        int summe = points[0] + points[1] + points[2] + points[3] - points[4];

        // zeige Punkte an
        TextView sum = (TextView) findViewById(R.id.sum);
        // points4 shows the penalty as a positive number, the amount subtracted from the sum
        // above.
        sum.setText(Integer.toString(summe));

        ((TextView) findViewById(R.id.points0)).setText(Integer.toString(points[0]));
        ((TextView) findViewById(R.id.points1)).setText(Integer.toString(points[1]));
        ((TextView) findViewById(R.id.points2)).setText(Integer.toString(points[2]));
        ((TextView) findViewById(R.id.points3)).setText(Integer.toString(points[3]));
        ((TextView) findViewById(R.id.points4)).setText(Integer.toString(points[4]));

    }

    /**
     * Click handler for every cell, lock and penalty button: it decodes the view's tag into a grid
     * position, checks that the position is still open, and if so appends the tag to the history
     * and redraws. Clicks on skipped, marked or locked positions change nothing.
     */
    public void action(View v) {

        // Replays the history first so the checks below use a grid built from the stored history.
        updateStates();

        String tag = v.getTag().toString();

        int row;
        int column;

        // A penalty click is judged by the last penalty cell: it stays allowed while row 4 column
        // 3 is open, so at most four penalties can be recorded.
        if (tag.equals("xx")) {
            row = 4;
            column = 3;
        } else {
            row = Integer.parseInt(tag.substring(0, 1));
            String second = tag.substring(1, 2);

            // Both the last-cell button and the lock button map to column 10, so a row cannot be
            // locked after its last cell is marked, nor marked after it is locked.
            if (second.equals("a") || second.equals("x")) {
                column = 10;
            } else {
                column = Integer.parseInt(second);
            }

            // Column 10 may be marked only with at least five marks among columns 0-9; with fewer,
            // the click returns without any change.
            if (second.equals("a")) {
                int testsum = 0;
                for (int i = 0; i < 10; i++) {
                    if (state[row][i] == 2) {
                        testsum += 1;
                    }
                }
                if (testsum < 5) {
                    return;
                }
            }

        }


        // Prüfe state
        if (state[row][column] == 1) {
            // Füge Wort, welches geklickt wurde, an spielverlauf an
            String spielverlauf = sharedPref.getString("de.melrinix.qwixxscore.spielverlauf", "") + v.getTag().toString() + ";";

            // Werte in Datenbank schreiben
            this.editor.putString("de.melrinix.qwixxscore.spielverlauf", spielverlauf);
            // Committed before updateView so the redraw replays the history with the new entry.
            this.editor.commit();

            updateView();
        }
    }

    /**
     * Undoes the last move by dropping the final three characters, relying on every entry being a
     * two-character tag plus ';'. Example: "03;0a;" becomes "03;". A history shorter than three
     * characters is cleared, and an empty one stays empty.
     */
    public void back(View v) {

        // Zurück
        String spielverlauf = sharedPref.getString("de.melrinix.qwixxscore.spielverlauf", "");

        if (spielverlauf.length() >= 3) {
            spielverlauf = spielverlauf.substring(0, spielverlauf.length() - 3);
        } else {
            spielverlauf = "";
        }

        // Werte in Datenbank schreiben
        this.editor.putString("de.melrinix.qwixxscore.spielverlauf", spielverlauf);
        // Committed before updateView, which replays the shortened history, so the undone mark,
        // lock or penalty disappears together with any cells it had skipped.
        this.editor.commit();

        updateView();
    }

}
