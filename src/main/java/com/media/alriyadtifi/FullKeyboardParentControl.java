/*
 * Shows an on-screen A–Z keyboard that writes into one EditText without the system keyboard.
 * onCreate binds the 26 letter buttons, then gives them all one shared click listener that commits
 * the button's own label. Each key gets a separate long-click listener: letter J uses an inline
 * one that commits "J", and every other letter gets its own class built with this activity. All
 * typing goes through the inputConnection field. The activity's base context comes from
 * LocaleHelper.applySavedLanguage.
 */
package com.media.alriyadtifi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ALKeyLongClickListener;
import app.ui.EKeyLongClickListener;
import app.ui.FKeyLongClickListener;
import app.ui.KeyKLongClickListener;
import app.ui.KeyLLongClickListener;
import app.ui.KeyMLongClickListener;
import app.ui.KeyNLongClickListener;
import app.ui.KeyOLongClickListener;
import app.ui.KeyPLongClickListener;
import app.ui.KeyVLongClickListener;
import app.ui.KeyWLongClickListener;
import app.ui.KeyboardLetterBLongClickListener;
import app.ui.KeyboardLetterCLongClickListener;
import app.ui.KeyboardLetterDLongClickListener;
import app.ui.LetterGLongClickListener;
import app.ui.LetterHLongClickListener;
import app.ui.LetterILongClickListener;
import app.ui.QKeyLongClickListener;
import app.ui.RKeyLongClickListener;
import app.ui.SKeyLongClickListener;
import app.ui.TypeTLongClickListener;
import app.ui.TypeULongClickListener;
import app.ui.XKeyLongClick;
import app.ui.YKeyLongClick;
import app.ui.ZKeyLongClick;
import app.ui.LocaleHelper;

/**
 * On-screen keyboard: a click on a letter key types its label (lower case), a long click the upper
 * case letter, through inputConnection into inputField.
 */
public class FullKeyboardParentControl extends AppCompatActivity {

    /**
     * The field the keys type into. It is filled in onCreate before any listener can run.
     */
    public EditText inputField;
    /**
     * The connection is created straight from inputField, so commitText inserts text into the
     * field without any input method. It must be set before a key is pressed.
     */
    public InputConnection inputConnection;
    public Button aKeys;
    public Button keyB;
    public Button keyC;
    public Button keyD;
    public Button keyE;
    public Button keyF;
    public Button keyG;
    public Button keyH;
    public Button keyI;
    public Button keyJ;
    public Button keyKLabel;
    public Button keyLLabel;
    public Button keyMLabel;
    public Button keyN;
    public Button keyO;
    public Button keyP;
    public Button qKeys;
    public Button rKeys;
    public Button sKeys;
    /**
     * Bound to R.id.key_t. Its long click goes through TypeTLongClickListener.
     */
    public Button buffer;
    /**
     * Bound to R.id.key_u. Its long click goes through TypeULongClickListener.
     */
    public Button altBuffer;
    public Button keyV;
    public Button keyW;
    public Button keyX;
    public Button keyY;
    public Button keyZ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_keyboard_parent_control);
        inputField = (EditText) findViewById(R.id.keyboard_input);
        // the keys on screen type, not the system keyboard
        inputField.setShowSoftInputOnFocus(false);
        // A fresh EditorInfo is enough to get the connection. The connection is kept for the life
        // of the activity, and every listener below commits through it.
        inputConnection = inputField.onCreateInputConnection(new EditorInfo());

        aKeys = (Button) findViewById(R.id.key_a);
        keyB = (Button) findViewById(R.id.key_b);
        keyC = (Button) findViewById(R.id.key_c);
        keyD = (Button) findViewById(R.id.key_d);
        keyE = (Button) findViewById(R.id.key_e);
        keyF = (Button) findViewById(R.id.key_f);
        keyG = (Button) findViewById(R.id.key_g);
        keyH = (Button) findViewById(R.id.key_h);
        keyI = (Button) findViewById(R.id.key_i);
        keyJ = (Button) findViewById(R.id.key_j);
        keyKLabel = (Button) findViewById(R.id.key_k);
        keyLLabel = (Button) findViewById(R.id.key_l);
        keyMLabel = (Button) findViewById(R.id.key_m);
        keyN = (Button) findViewById(R.id.key_n);
        keyO = (Button) findViewById(R.id.key_o);
        keyP = (Button) findViewById(R.id.key_p);
        qKeys = (Button) findViewById(R.id.key_q);
        rKeys = (Button) findViewById(R.id.key_r);
        sKeys = (Button) findViewById(R.id.key_s);
        buffer = (Button) findViewById(R.id.key_t);
        altBuffer = (Button) findViewById(R.id.key_u);
        keyV = (Button) findViewById(R.id.key_v);
        keyW = (Button) findViewById(R.id.key_w);
        keyX = (Button) findViewById(R.id.key_x);
        keyY = (Button) findViewById(R.id.key_y);
        keyZ = (Button) findViewById(R.id.key_z);

        // One listener serves all 26 keys. It types whatever text the pressed button shows, so
        // changing a key's label in the layout changes what that key types.
        View.OnClickListener typeLetter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor position argument of 1 puts the cursor right after the inserted
                // letter, so successive clicks append in order.
                inputConnection.commitText(((Button) v).getText().toString(), 1);
            }
        };
        aKeys.setOnClickListener(typeLetter);
        keyB.setOnClickListener(typeLetter);
        keyC.setOnClickListener(typeLetter);
        keyD.setOnClickListener(typeLetter);
        keyE.setOnClickListener(typeLetter);
        keyF.setOnClickListener(typeLetter);
        keyG.setOnClickListener(typeLetter);
        keyH.setOnClickListener(typeLetter);
        keyI.setOnClickListener(typeLetter);
        keyJ.setOnClickListener(typeLetter);
        keyKLabel.setOnClickListener(typeLetter);
        keyLLabel.setOnClickListener(typeLetter);
        keyMLabel.setOnClickListener(typeLetter);
        keyN.setOnClickListener(typeLetter);
        keyO.setOnClickListener(typeLetter);
        keyP.setOnClickListener(typeLetter);
        qKeys.setOnClickListener(typeLetter);
        rKeys.setOnClickListener(typeLetter);
        sKeys.setOnClickListener(typeLetter);
        buffer.setOnClickListener(typeLetter);
        altBuffer.setOnClickListener(typeLetter);
        keyV.setOnClickListener(typeLetter);
        keyW.setOnClickListener(typeLetter);
        keyX.setOnClickListener(typeLetter);
        keyY.setOnClickListener(typeLetter);
        keyZ.setOnClickListener(typeLetter);

        // Each long-click class is given this activity, so it can reach the same inputConnection.
        aKeys.setOnLongClickListener(new ALKeyLongClickListener(this));
        keyB.setOnLongClickListener(new KeyboardLetterBLongClickListener(this));
        keyC.setOnLongClickListener(new KeyboardLetterCLongClickListener(this));
        keyD.setOnLongClickListener(new KeyboardLetterDLongClickListener(this));
        keyE.setOnLongClickListener(new EKeyLongClickListener(this));
        keyF.setOnLongClickListener(new FKeyLongClickListener(this));
        keyG.setOnLongClickListener(new LetterGLongClickListener(this));
        keyH.setOnLongClickListener(new LetterHLongClickListener(this));
        keyI.setOnLongClickListener(new LetterILongClickListener(this));
        // This key's long click is defined inline rather than in a separate class.
        keyJ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputConnection.commitText("J", 1);
                // Returning true consumes the long press, so Android does not also deliver the
                // ordinary click and type the label a second time.
                return true;
            }
        });
        keyKLabel.setOnLongClickListener(new KeyKLongClickListener(this));
        keyLLabel.setOnLongClickListener(new KeyLLongClickListener(this));
        keyMLabel.setOnLongClickListener(new KeyMLongClickListener(this));
        keyN.setOnLongClickListener(new KeyNLongClickListener(this));
        keyO.setOnLongClickListener(new KeyOLongClickListener(this));
        keyP.setOnLongClickListener(new KeyPLongClickListener(this));
        qKeys.setOnLongClickListener(new QKeyLongClickListener(this));
        rKeys.setOnLongClickListener(new RKeyLongClickListener(this));
        sKeys.setOnLongClickListener(new SKeyLongClickListener(this));
        buffer.setOnLongClickListener(new TypeTLongClickListener(this));
        altBuffer.setOnLongClickListener(new TypeULongClickListener(this));
        keyV.setOnLongClickListener(new KeyVLongClickListener(this));
        keyW.setOnLongClickListener(new KeyWLongClickListener(this));
        keyX.setOnLongClickListener(new XKeyLongClick(this));
        keyY.setOnLongClickListener(new YKeyLongClick(this));
        keyZ.setOnLongClickListener(new ZKeyLongClick(this));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the layout and strings loaded in onCreate
        // resolve through the context returned by LocaleHelper.
        super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
    }
}
