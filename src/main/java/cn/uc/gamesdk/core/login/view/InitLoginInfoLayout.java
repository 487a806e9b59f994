/*
 * Builds a fixed-size dialog panel driven by an InitLoginInfoLayoutConfig. The panel can hold a
 * header, an account-name line, a white column of up to three input rows with separators and a
 * banner, a tip bar that starts hidden, an optional overlay label and a bottom login button. The
 * constructor stores the config and calls buildLayout, which creates each view whose config
 * section is visible; the tip bar is always created. The setters and getters then work on
 * whichever views exist. Listener setters wrap the caller's listener in anonymous adapters, and
 * most of those adapters read the stored listener field each time an event fires. setAccountName
 * drives the collapse/expand toggle of the account line, and collapseSecondField shrinks the panel
 * by the username row's height.
 */
package cn.uc.gamesdk.core.login.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.layout.login.config.InitLoginInfoLayoutConfig;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;
import cn.uc.gamesdk.core.ui.view.widget.CustomLinearLayout;
import cn.uc.gamesdk.core.ui.view.widget.InputFieldLayout;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.HashMap;

/**
 * A login layout that asks the user to complete the account information.
 *
 */
public class InitLoginInfoLayout extends BaseDialogLayout{
    /**
     * Class's name for log
     */
    private static final String TAG = "InitLoginInfoLayout";

    private ImageView iconView;
    /**
     * Kept after construction and changed in place by collapseSecondField, so its height and tip
     * margin describe the current layout, not the initial one.
     */
    private InitLoginInfoLayoutConfig styleConfig;
    private TextView headerText;
    private TextView accountText;
    private InputFieldLayout usernameField;
    private InputFieldLayout firstField;
    private InputFieldLayout passwordField;
    private Button loginButton;
    /**
     * Starts true, so the first toggle that setAccountName triggers collapses the name.
     */
    private Boolean expanded = true; //whether the account name is currently shown in full
    private String accountName; //the account name shown in the header
    private TextView tipText; //text to display message to user
    private CustomLinearLayout tipLayout; //layout for tip message
    private TextView overlayText; //overlay text shown over the dialog
    /**
     * Both click wrappers created by setPasswordClickListener look this field up on every click,
     * so a later call redirects wrappers that are already attached.
     */
    private OnClickListener clickListener;
    /**
     * Read by the username and password focus wrappers at each focus change, not captured when
     * they are created.
     */
    private OnFocusChangeListener focusListener;
    /**
     * Read by every password proxy on each text event, so replacing it redirects proxies added
     * earlier.
     */
    private TextWatcher changeWatcher;
    /**
     * Each setChangeWatcher call overwrites this with the newest proxy, and release removes only
     * the proxy held here.
     */
    private TextWatcher passwordWatcherProxy; //the wrapper added to the password input
    /**
     * Attached to the account line only by setAccountName, and only for names longer than five
     * characters.
     */
    private OnClickListener arrowClickListener = new OnClickListener ()
    {
        /**
         * Toggle the account name display when the account text is clicked
         */
        @Override
        public void onClick (View v)
        {	    	  
            toggleAccountDisplay ();
        }
    };
    /**
     * Maps an image path to the Drawable it produced, shared by buildLayout and setBannerImage.
     * Whatever loadDrawable returns is stored, including null, and containsKey still matches
     * afterwards, so a path is never loaded twice per instance.
     */
    private HashMap drawableCache; //a cache for drawable resources
    private ImageView bannerImage;  //the banner image below the input fields

    /**
     * Constructor of InitLoginInfoLayout
     * @param context Context of the parent component
     * @param orientation Orientation passed to the base layout
     * @param styleConfig A struct to store style's info
     */
    public InitLoginInfoLayout(Activity context, int orientation, InitLoginInfoLayoutConfig styleConfig)
    {
        super(context, orientation);
        this.styleConfig = styleConfig;
        this.drawableCache = new HashMap ();
        // Runs last because it reads styleConfig and stores into drawableCache, and both are
        // assigned just above.
        buildLayout ();
    }

    /**
     * Toggle the expanded/collapsed state of accountText
     */
    private void toggleAccountDisplay()
    {
        // Collapsing keeps the first four characters plus an ellipsis, so 'player123' shows as
        // 'play...'. That substring needs at least four characters; setAccountName reaches here
        // only for names longer than five.
        if (expanded)
        {
            //collapse the account text
            String temp = accountName.substring (0, 4) + "...";
            // The collapsed form underlines the name and removes the arrow drawable.
            accountText.setText (Html.fromHtml ("亲爱的<font color='#ffffff'><u>" + temp + "</u></font>，请完善以下账号信息。"));
            accountText.setCompoundDrawablesWithIntrinsicBounds (null, null, null, null);
        }
        else
        {
            //expand the account text
            accountText.setText (Html.fromHtml("亲爱的<font color='#ffffff'>" + accountName + "</font>"));

            //create new arrow icon and rotate
            Drawable newDrawable = DrawableLoader.loadDrawable (activity, "loginup_icon_arrow.png");
            // The cast requires the loader to return a BitmapDrawable. A new arrow bitmap is built
            // on every expand rather than reused.
            Bitmap arrowBitmap = ((BitmapDrawable) newDrawable).getBitmap ();
            int oldWidth = arrowBitmap.getWidth ();
            int oldHeight = arrowBitmap.getHeight ();
            // Scales the arrow so its height matches the tips row height: a 20 px tall image in a
            // 40 px row gives scale 2.0. The same factor is used on both axes, so the aspect ratio
            // is kept.
            float scale = (float) styleConfig.tips.height / (float) oldHeight;
            Matrix matrix = new Matrix ();
            matrix.postScale (scale, scale);
            // postRotate is applied after postScale, so the already-scaled image is turned 180
            // degrees and the arrow is drawn upside down.
            matrix.postRotate (180);
            // Filtering is enabled so the scaled and rotated arrow is smoothed.
            Bitmap rotatedArrow = Bitmap.createBitmap (arrowBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
            accountText.setCompoundDrawablesWithIntrinsicBounds (null, null, new BitmapDrawable(rotatedArrow), null);
        }

        // Flipped only after drawing, so the flag always names the state that was just shown.
        expanded = !expanded;
    }

    /**
     * Adds views in z-order: FrameLayout draws later children on top, so the tip bar, overlay and
     * login button cover the input column wherever their margins overlap it. Sections whose
     * visible flag is false leave their field null; later methods either check for that or require
     * the section to exist.
     */
    @Override
    protected void buildLayout()
    {                
        //main container
        this.container = new FrameLayout (activity);
        DrawableLoader.setBackground (container, styleConfig.backgroundImage);
        // The container takes the config's width and height. These params are attached when the
        // container is added at the end, and collapseSecondField later edits the same object.
        FrameLayout.LayoutParams containerLayout = new FrameLayout.LayoutParams (styleConfig.width, styleConfig.height, Gravity.LEFT | Gravity.TOP);

        //icon
        this.iconView = new ImageView (activity);
        Drawable d = DrawableLoader.loadDrawable (activity, styleConfig.logo.backgroundImage);
        this.iconView.setBackgroundDrawable (d);
        FrameLayout.LayoutParams iconLayout = new FrameLayout.LayoutParams (styleConfig.logo.width,
                styleConfig.logo.height, Gravity.LEFT);
        // The logo's paddingLeft value is applied as the icon's left margin.
        iconLayout.leftMargin = styleConfig.logo.paddingLeft;
        iconLayout.topMargin = styleConfig.logo.marginTop;
        container.addView (iconView, iconLayout);

        //header text
        if (this.styleConfig.title.visible)
        {
            this.headerText = new TextView (this.activity);
            FrameLayout.LayoutParams headerLayout = new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            headerLayout.leftMargin = this.styleConfig.title.paddingLeft;
            headerLayout.topMargin = this.styleConfig.title.marginTop;
            // Title text is parsed as HTML, so the config can carry markup such as font tags.
            this.headerText.setText (Html.fromHtml(this.styleConfig.title.text));
            // Every text size in this layout is passed through divideRound with the screen density
            // before setTextSize, which reads its argument as scaled pixels.
            this.headerText.setTextSize (ResolutionUtil.divideRound (
            		this.styleConfig.title.textSize, ResolutionUtil.getDensity ()));
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // each textColor in the config must be a valid colour such as '#ffffff'.
            this.headerText.setTextColor (Color.parseColor (this.styleConfig.title.textColor));
            container.addView (this.headerText, headerLayout);
        }

        //account name
        if (this.styleConfig.tips.visible)
        {
            this.accountText = new TextView (this.activity);
            FrameLayout.LayoutParams accountLayout = new FrameLayout.LayoutParams (
            		this.styleConfig.tips.width,
                    this.styleConfig.tips.height, Gravity.CENTER_HORIZONTAL);
            accountLayout.leftMargin = this.styleConfig.tips.paddingLeft;
            accountLayout.topMargin = this.styleConfig.tips.marginTop;
            // A background image is loaded only when its path has text; otherwise the account line
            // has no background.
            if (StringUtils.hasText (this.styleConfig.tips.backgroundImage))
            {
                Drawable tempBack = DrawableLoader.loadDrawable (this.activity, this.styleConfig.tips.backgroundImage);
                this.accountText.setBackgroundDrawable (tempBack);
            }
            // Kept to one line; long names are shortened by toggleAccountDisplay instead of
            // wrapping.
            this.accountText.setMaxLines (1);
            this.accountText.setText (Html.fromHtml (this.styleConfig.tips.text));
            // Only left padding is applied, taken from tips.spacing.
            this.accountText.setPadding (this.styleConfig.tips.spacing, 0, 0, 0);
            this.accountText.setTextSize (ResolutionUtil.divideRound (
                  this.styleConfig.tips.textSize, ResolutionUtil.getDensity ()));
            this.accountText.setGravity (Gravity.CENTER_VERTICAL | Gravity.LEFT);
            this.accountText.setTextColor (Color.parseColor (this.styleConfig.tips.textColor));	                
            container.addView (accountText, accountLayout);
        }

        //input fields layout
        CustomLinearLayout inputLayout = new CustomLinearLayout (activity, LinearLayout.VERTICAL);
        inputLayout.setOrientation (LinearLayout.VERTICAL);
        // Width comes from usernameRow and top margin from accountRow, even when those rows
        // are hidden.
        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams (styleConfig.usernameRow.width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        inputParams.topMargin = styleConfig.accountRow.marginTop;
        // The white column background sits behind all rows, so the grey separators and the banner
        // are drawn on white.
        inputLayout.setBackgroundColor (Color.WHITE);
        // Separators are 1 px tall, fill the width and have 2 px side margins. Both separators
        // share this one params object.
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, 1, 1);
        separatorParams.setMargins (2, 0, 2, 0);

        //first input field layout
        if (styleConfig.accountRow.visible)
        {
            this.firstField = new InputFieldLayout (activity, this.styleConfig.accountRow);
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, this.styleConfig.accountRow.height, 1);
            this.firstField.setInputTextSize(ResolutionUtil.divideRound (
                  this.styleConfig.accountRow.field.textSize, ResolutionUtil.getDensity ()));
            // The first row's input is disabled, so it only displays text supplied through
            // setFirstFieldText.
            this.firstField.getInput ().setEnabled (false);
            // The first row gets no separator above it; separators are added only before the
            // username and password rows.
            inputLayout.addView (firstField, firstParams);
        }

        //username input field
        if (this.styleConfig.usernameRow.visible)
        {
            this.usernameField = new InputFieldLayout (this.activity, this.styleConfig.usernameRow);
            LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
            		this.styleConfig.usernameRow.height, 1);
            this.usernameField.setInputTextSize (ResolutionUtil.divideRound (
            		this.styleConfig.usernameRow.field.textSize, ResolutionUtil.getDensity ()));
            TextView usernameSeparator = new TextView (this.activity);
            usernameSeparator.setBackgroundColor (Color.parseColor("#a0a0a0"));
            // The separator goes in before its row, so it sits between the previous row and this
            // one.
            inputLayout.addView (usernameSeparator, separatorParams);
            inputLayout.addView (this.usernameField, usernameParams);
        }

        //password input field
        if (this.styleConfig.passwordRow.visible)
        {
            LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
            		this.styleConfig.passwordRow.height, 1);
            this.passwordField = new InputFieldLayout (this.activity, this.styleConfig.passwordRow);
            this.passwordField.setInputTextSize (ResolutionUtil.divideRound (
            		this.styleConfig.passwordRow.field.textSize, ResolutionUtil.getDensity ()));
            TextView passwordSeparator = new TextView (this.activity);
            passwordSeparator.setBackgroundColor (Color.parseColor("#a0a0a0"));
            inputLayout.addView (passwordSeparator, separatorParams);
            inputLayout.addView (this.passwordField, passwordParams);
        }

        //add banner image at the bottom of the input fields
        if (this.styleConfig.divider.visible)
        {
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
            		ResolutionUtil.dpToPx (activity, 6), 1);
            this.bannerImage = new ImageView (this.activity);
            Drawable bannerDrawable = null; 
            // An empty label leaves bannerDrawable null, and setImageDrawable(null) shows no
            // image.
            if (StringUtils.hasText (this.styleConfig.divider.label))
            {
                // Uses the cache shared with setBannerImage, so a later call with the same path
                // reuses this Drawable.
                if (this.drawableCache.containsKey (this.styleConfig.divider.label))
                {
                    bannerDrawable = (Drawable) this.drawableCache.get (this.styleConfig.divider.label);
                }
                else
                {
                    bannerDrawable = DrawableLoader.loadDrawable (this.activity, this.styleConfig.divider.label);
                    this.drawableCache.put (this.styleConfig.divider.label, bannerDrawable);
                }
            }
            this.bannerImage.setImageDrawable (bannerDrawable);
            this.bannerImage.setScaleType (ImageView.ScaleType.FIT_XY);
            bannerParams.gravity = Gravity.CENTER;
            bannerParams.bottomMargin = -2;
            inputLayout.addView (this.bannerImage, bannerParams);
        }
        // The column is added after all rows, so its wrap-content height already covers them.
        container.addView (inputLayout, inputParams);

        //add tip layout
        LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The tip bar is created whatever the config's visible flags are, so showTip, hideTip and
        // collapseSecondField can always use it.
        this.tipLayout = new CustomLinearLayout (activity, LinearLayout.VERTICAL);
        this.tipLayout.setBackgroundColor (Color.parseColor ("#ff5927"));
        this.tipText = new TextView (activity);
        this.tipText.setText (Html.fromHtml (this.styleConfig.conflictTip.text));
        this.tipText.setTextSize (ResolutionUtil.divideRound (
              this.styleConfig.conflictTip.textSize, ResolutionUtil.getDensity ()));
        this.tipText.setGravity (Gravity.CENTER);
        this.tipText.setTextColor (Color.parseColor (this.styleConfig.conflictTip.textColor));
        this.tipLayout.addView (this.tipText, tipTextParams);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams (styleConfig.conflictTip.width, styleConfig.conflictTip.height, Gravity.CENTER_HORIZONTAL);
        tipParams.leftMargin = styleConfig.conflictTip.paddingLeft;
        tipParams.topMargin = styleConfig.conflictTip.marginTop;
        container.addView (tipLayout, tipParams);
        // Starts hidden; showTip reveals it and hideTip hides it again.
        tipLayout.setVisibility (View.INVISIBLE); //set the tip layout to be invisible at beginning

        //add overlay text
        if (this.styleConfig.spacer.visible)
        {
        	this.overlayText = new TextView (this.activity);
            Drawable overlayBack = DrawableLoader.loadDrawable (
            		this.activity, this.styleConfig.spacer.backgroundImage);
            this.overlayText.setBackgroundDrawable (overlayBack);
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams (this.styleConfig.spacer.width,
                    this.styleConfig.spacer.height, Gravity.CENTER_HORIZONTAL);
            overlayParams.topMargin = this.styleConfig.spacer.marginTop;            
            this.overlayText.setText (Html.fromHtml (this.styleConfig.spacer.text));
            this.overlayText.setTextSize (ResolutionUtil.divideRound (
            		this.styleConfig.spacer.textSize, ResolutionUtil.getDensity ()));
            this.overlayText.setTextColor (Color.parseColor (this.styleConfig.spacer.textColor));
            container.addView (this.overlayText, overlayParams);
        }

        //login button
        if (this.styleConfig.loginButton.visible)
        {
            this.loginButton = new Button (this.activity);
            this.loginButton.setTextColor (Color.parseColor (this.styleConfig.loginButton.textColor));
            // Sets separate images for the normal and pressed states.
            DrawableLoader.setStateBackground (this.loginButton, this.styleConfig.loginButton.backgroundImage,
                    this.styleConfig.loginButton.pressedBackgroundImage);
            FrameLayout.LayoutParams loginParams = new FrameLayout.LayoutParams (
            		this.styleConfig.loginButton.width,
                    this.styleConfig.loginButton.height,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            loginParams.bottomMargin = this.styleConfig.loginButton.marginBottom;
            this.loginButton.setText (this.styleConfig.loginButton.text);
            this.loginButton.setTextSize (ResolutionUtil.divideRound (
            		this.styleConfig.loginButton.textSize, ResolutionUtil.getDensity ()));
            container.addView (this.loginButton,loginParams);
        }

        this.addView (container, containerLayout);
        // This outer layout wraps the fixed-size container.
        this.setLayoutParams (new FrameLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Set the watcher for the change event of the input field
     * @param watcher The TextWatcher instance
     */
    public void setChangeWatcher (TextWatcher watcher)
    {
        // Stored before the proxy is added because the proxy forwards to this field. If the
        // password row is absent, the watcher is stored but never attached.
        this.changeWatcher = watcher;
        if (this.passwordField != null && this.passwordField.getInput () != null)
        {
            // Each call adds another proxy to the password input. Every proxy forwards to the
            // current changeWatcher, so after two calls each text change reaches that watcher
            // twice.
            this.passwordField.getInput ().addTextChangedListener (this.passwordWatcherProxy = new TextWatcher ()
            {

                @Override
                public void afterTextChanged(Editable s) {
                    changeWatcher.afterTextChanged (s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                    changeWatcher.beforeTextChanged (s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    changeWatcher.onTextChanged (s, start, before, count);
                }

            });
        }
    }

    /**
     * Set the listener for the login click event for the login button
     * @param listener Current OnClickListener object
     */
    public void setLoginClickListener (final OnClickListener listener)
    {
        // Unlike the other setters, this captures the listener argument directly. A later call
        // replaces the button's listener, and the call does nothing when no button was built.
        if (this.loginButton != null)
        {
            this.loginButton.setOnClickListener (new OnClickListener ()
            {
                @Override
                public void onClick(View v) {
                    listener.onClick (v);
                }

            });
        }
    }

    /**
     * Set the focus change event listener for all the input fields
     * @param listener Current OnFocusChangeListener object
     */
    public void setFocusListener (OnFocusChangeListener listener)
    {
        this.focusListener = listener;
        // Only the username and password inputs get focus wrappers; the first row is left out.
        if (this.usernameField != null && this.usernameField.getInput () != null)
        {
            this.usernameField.getInput ().setOnFocusChangeListener (new OnFocusChangeListener ()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    focusListener.onFocusChange (v, hasFocus);
                }

            });
        }

        if (this.passwordField != null && this.passwordField.getInput () != null)
        {
            this.passwordField.getInput ().setOnFocusChangeListener (new OnFocusChangeListener ()
            {

                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    focusListener.onFocusChange (v, hasFocus);
                }

            });
        }
    }

    /**
     * Set text for the first editable field
     * @param text Text value to be set
     */
    public void setFirstFieldText (String text)
    {
        if (this.firstField != null)
        {
            // Writes into the disabled first-row input, which is its only source of text.
            this.firstField.getInput ().setText (text);
        }
    }

    /**
     * Set text and text color for the password field
     * @param text Text value to be set
     * @param color Color string for text color
     */
    public void setPasswordTextAndColor(String text, String color)
    {
        // Sets the password row's label, not its input. When color has no text, nothing changes,
        // not even the label text.
        if (this.passwordField != null && StringUtils.hasText (color))
        {
            this.passwordField.getLabel().setText (text);
            this.passwordField.getLabel().setTextColor (Color.parseColor (color));
        }
    }

    /**
     * Set text and enable status for the username field
     * @param text Text value to be set
     * @param flag Boolen value
     */
    public void setUsernameText(String text, boolean flag)
    {
        if (this.usernameField != null)
        {
            // Passing false makes the username read-only after it is filled.
            this.usernameField.getInput ().setText (text);
            this.usernameField.getInput ().setEnabled (flag);
        }
    }

    /**
     * Switch the password field between masked input (true) and plain text input (false)
     * @param flag Boolean value
     */
    public void setPasswordVisible (boolean flag)
    {
        if (this.passwordField != null)
        {
            if (flag)
            {
                // Masked mode uses black text (#000000); plain mode below uses grey text
                // (#a7a7a7).
                this.passwordField.getInput ().setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.passwordField.getInput ().setTextColor (Color.parseColor ("#000000"));
            }
            else
            {
                this.passwordField.getInput ().setInputType (InputType.TYPE_CLASS_TEXT);
                this.passwordField.getInput ().setTextColor (Color.parseColor ("#a7a7a7"));
            }
        }
    }

    @Override
    public DialogLayout getStyleConfig() 
    {
        // Returns the same config object that collapseSecondField changes, so callers see the
        // current height.
        return this.styleConfig;
    }

    /**
     * Set the listener for the click event of the username/password input fields
     * @param listener The OnClickListener instance
     */
    public void setPasswordClickListener(OnClickListener listener) 
    {
        // Both the password and the username inputs forward to this one stored listener.
        this.clickListener = listener;		
        if (this.passwordField != null && this.passwordField.getInput () != null)
        {
            this.passwordField.getInput ().setOnClickListener (new OnClickListener ()
            {			
                @Override
                public void onClick(View v) 
                { 
                    clickListener.onClick (v);	
                }
            });			
        }

        if (this.usernameField != null && this.usernameField.getInput () != null)
        {
            this.usernameField.getInput ().setOnClickListener (new OnClickListener ()
            {			
                @Override
                public void onClick(View v) 
                { 
                    clickListener.onClick (v);	
                }
            });			
        }
    }	

    /**
     * Set text for the password field
     * @param text Text value to be set
     */
    public void setPasswordText(String text) 
    {
        if (this.passwordField != null)
        {
            this.passwordField.getInput ().setText (text);
        }
    }

    /**
     * Set the enabled status for the password field
     * @param flag Boolean value
     */
    public void setPasswordEnabled(boolean flag) 
    {
        if (this.passwordField != null)
        {
            this.passwordField.getInput ().setEnabled (flag);
        }
    }

    @Override
    public void release ()
    {
        // Requires that both the password row and the login button were built. Only the newest
        // text-watcher proxy is removed.
        this.passwordField.getInput ().removeTextChangedListener (this.passwordWatcherProxy);
        this.loginButton.setOnClickListener (null);
    }

    /**
     * Assign listeners to the enter key event
     * @param listener Listener invoked with the login button when the password field submits
     */
    public void bindEditorActions (final OnClickListener listener)
    {
        // The password field treats any editor action, whatever its actionId, as a submit: it
        // passes loginButton as the clicked view and returns true to consume the action. This
        // method requires both the password and username rows.
        this.passwordField.getInput ().setImeOptions (EditorInfo.IME_ACTION_UNSPECIFIED);
        this.passwordField.getInput ().setOnEditorActionListener (new TextView.OnEditorActionListener ()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                listener.onClick (loginButton);
                return true;
            }

        });

        this.usernameField.getInput ().setImeOptions (EditorInfo.IME_ACTION_NEXT);
        this.usernameField.getInput ().setOnEditorActionListener (new TextView.OnEditorActionListener ()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // NEXT moves focus to the password input; GO and DONE do nothing here. Returning
                // false leaves the editor free to run its own handling as well.
                switch (actionId)
                {
                    case EditorInfo.IME_ACTION_NEXT:
                        passwordField.getInput ().requestFocus ();
                        break;
                    case EditorInfo.IME_ACTION_GO:
                        break;
                    case EditorInfo.IME_ACTION_DONE:
                        break;

                }
                return false;
            }

        });

    }

    /**
     * Set the account name to be displayed
     * @param accountName the account name to show
     */
    public void setAccountName (String accountName)
    {
        // Stored for toggleAccountDisplay, which rebuilds the line from this value.
        this.accountName = accountName;
        // accountText exists only when tips.visible was true at build time.
        this.accountText.setText (Html.fromHtml ("亲爱的<font color='#ffffff'>" + accountName + "</font>，请完善以下账号信息。"));

        // Names longer than five characters become clickable and are toggled at once; from the
        // initial expanded state, 'player123' shows as 'play...'. Names of five or fewer keep the
        // full sentence and lose any click listener.
        if (this.accountName.length () > 5)
        {
            this.accountText.setOnClickListener (this.arrowClickListener);
            toggleAccountDisplay ();
        }
        else
        {
            this.accountText.setOnClickListener (null);
        }
    }

    /**
     * Hide the username row and shrink the layout accordingly
     */
    public void collapseSecondField (boolean flag)
    {
        // Passing false leaves the layout unchanged.
        if (flag)
        {
            // GONE drops the username row's space from the column, so the column shrinks by that
            // row.
            this.usernameField.setVisibility (View.GONE);
            // Changes the shared config: a height of 400 with a 60 px username row becomes 340,
            // and each further call with true subtracts again.
            this.styleConfig.height = this.styleConfig.height - styleConfig.usernameRow.height;
            FrameLayout.LayoutParams containerLayout = (FrameLayout.LayoutParams) this.container.getLayoutParams ();
            containerLayout.height = this.styleConfig.height;
            // Re-applies the edited params so the container takes its new height.
            this.updateViewLayout (this.container, containerLayout);

            // Moves the tip bar up by the same row height to follow the shrunken column: a margin
            // of 250 becomes 190.
            this.styleConfig.conflictTip.marginTop = this.styleConfig.conflictTip.marginTop - styleConfig.usernameRow.height;
            FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) this.tipLayout.getLayoutParams ();                
            tipParams.topMargin = this.styleConfig.conflictTip.marginTop;
            // The tip bar is a child of the container, so the container updates its layout.
            container.updateViewLayout (this.tipLayout, tipParams);
        }
    }

    /**
     * Get the current value in the username field
     * @return The username string
     */
    public String getUsername ()
    {
        // Returns an empty string, never null, when the username row was not built.
        String result = "";
        if (this.usernameField != null)
        {
            result = this.usernameField.getInput ().getText ().toString ();
        }
        return result;
    }

    /**
     * Set the default hint for the username field
     * @param hint The hint string
     */
    public void setUsernameHint (String hint)
    {
        // An empty hint keeps the current one. A non-empty hint requires the username row to
        // exist.
        if (StringUtils.hasText (hint))
        {
            this.usernameField.getInput ().setHint (hint);
        }
    }

    /**
     * Get the current value in the password field
     * @return The password string
     */
    public String getPassword ()
    {
        String result = "";
        if (this.passwordField != null)
        {
            result = this.passwordField.getInput ().getText ().toString ();
        }
        return result;
    }

    /**
     * Set the default hint for the password field
     * @param hint A user-assigned hint string
     */
    public void setPasswordHint (String hint)
    {
        if (StringUtils.hasText (hint))
        {
            this.passwordField.getInput ().setHint (hint);
        }
    }

    /**
     * Set the tip layout to be invisible
     */
    public void hideTip ()
    {
        this.tipLayout.setVisibility (View.INVISIBLE);
    }

    /**
     * Set the content and make the tip layout to be visible
     * @param info The content string
     */
    public void showTip (String info)
    {
        // Empty info leaves the tip bar exactly as it was; it neither clears the text nor hides
        // the bar.
        if (StringUtils.hasText (info))
        {
            this.tipText.setText (Html.fromHtml (info));
            this.tipLayout.setVisibility (View.VISIBLE);
            // Requests a redraw of the now-visible bar.
            this.tipLayout.invalidate ();
        }
    }

    /**
     * Set the image resource for the banner
     * @param imageSrc The image's path
     */
    public void setBannerImage (String imageSrc)
    {
        // Uses the same path cache as buildLayout; an empty path gives a null drawable, which
        // clears the image.
        Drawable bannerDrawable = null; 
        if (StringUtils.hasText (imageSrc))
        {
            if (this.drawableCache.containsKey (imageSrc))
            {
                bannerDrawable = (Drawable) this.drawableCache.get (imageSrc);
            }
            else
            {
                bannerDrawable = DrawableLoader.loadDrawable (this.activity, imageSrc);
                this.drawableCache.put (imageSrc, bannerDrawable);
            }
        }
        // Requires the banner, which exists only when divider.visible was true at build time.
        this.bannerImage.setImageDrawable (bannerDrawable);
    }
}
