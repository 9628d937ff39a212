import javax.microedition.lcdui.Graphics;

public final class SoundEffect extends Panel
{
    private String text;
    
    private String fontName;
    
    public int maxTicks;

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

        this.text = Text.wrap( text, Game.width * 7 / 10 );

        int charWidth = Text.charWidth( ' ' );

        contentWidth = Text.textWidth( this.text ) + charWidth;
        contentHeight = Text.textHeight( this.text ) + charWidth / 2;

        setLeftIcon( leftKey );
        setRightIcon( rightKey );
        setBottomIcon( bottomKey );

        init();

        int x = ( Game.width - width ) >> 1;
        int y = ( Game.height - height ) >> 1;

        setPosition(x, y);

        this.autoClose = true;
    }
    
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
        
        do
        {
            tick();
            Rng.sleep( 99 );
        }
        while( !skipRequested && maxTicks > 0 && timer.elapsed() < maxTicks );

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
            Text.drawText( g, Game.halfWidth, Game.halfHeight, 0xFF000003, text );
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
