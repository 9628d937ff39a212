/*
 * Shows a wrapped text message centred in a panel and closes it after a set duration or a key
 * press. run transitions in, ticks in a loop until the message is skipped or the duration has
 * passed, holds for an extra wait if autoClose is set, and transitions out.
 */
import javax.microedition.lcdui.Graphics;

public final class SoundEffect extends Panel
{
    private String text;
    
    private String fontName;
    
    public int duration;

    private boolean autoClose;
    
    private boolean skipRequested;
    
    public SoundEffect( String text, String fontName) throws Exception
    {        
        this( text, fontName, -1, -1, -1 );
    }

    private SoundEffect( String text, String fontName, int leftKey, int rightKey, int bottomKey ) throws Exception
    {
        this.fontName = fontName;

        Text.setFont( fontName );

        this.text = Text.wrap( text, Viewport.width * 7 / 10 );

        // The text is wrapped to 70% of the screen width, and the content size adds one space
        // width across and half a space width down as padding.
        int charWidth = Text.charWidth( ' ' );

        contentWidth = Text.textWidth( this.text ) + charWidth;
        contentHeight = Text.textHeight( this.text ) + charWidth / 2;

        setLeftIcon( leftKey );
        setRightIcon( rightKey );
        setBottomIcon( bottomKey );

        init();

        int x = ( Viewport.width - width ) >> 1;
        int y = ( Viewport.height - height ) >> 1;

        setPosition(x, y);

        this.autoClose = true;
    }
    
    /**
     * After this call, key presses no longer end the loop and run skips the final waitFor(1000).
     */
    public void animate()
    {
        autoClose = false;
    }

    public void run() throws Exception
    {
        running = true;

        transitionIn();

        timer.start();
        skipRequested = false;
        
        // Because this is a do-while loop it ticks at least once; with duration at its default of
        // 0, the loop ends after that first tick.
        do
        {
            tick();
            Rng.pause( 99 );
        }
        while( !skipRequested && duration > 0 && timer.elapsed() < duration );

        if( autoClose )
        {
            timer.waitFor( 1000 );
        }

        transitionOut();
    }

    public void paint( Graphics g, boolean isModified ) throws Exception
    {
        super.paintContent( g );

        if( phase == 2 )
        {
            Text.setFont( fontName );
            Text.drawText( g, Viewport.halfWidth, Viewport.halfHeight, 0xFF000000 | Graphics.HCENTER | Graphics.VCENTER, text );
        }
    }
    
    public void keyPressed( int key ) throws Exception
    {
        if( autoClose )
        {
            skipRequested = true;
        }
    }
}
