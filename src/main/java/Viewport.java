/*
 * Owns the single full-screen game canvas, the screen size held in static fields, and a stack of
 * up to ten Screen objects. show creates the canvas once and makes it current each time it is
 * called. repaintNow paints every running screen, bottom to top, into the canvas's off-screen
 * graphics and flushes the result. Key events go only to the top screen, after mapKey reduces
 * device codes to the small set of codes that screens compare against.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Viewport extends GameCanvas
{
    private static Viewport instance;

    public static int canvasWidth;
    
    public static int canvasHeight;

    public static int width;
    
    public static int height;
    
    public static int halfWidth;
    
    public static int halfHeight;
    
    /**
     * This is true when the canvas is at least 176 pixels wide; only then does paint check for
     * size changes.
     */
    private static boolean largeScreen;

    /**
     * The array is fixed at 10 and pushScreen has no bound check, so an eleventh push throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Screen[] screens;
    
    private static int screenCount;
    
    /**
     * This flag is passed to each screen's paint and cleared only after a pass that throws
     * nothing, so a failed pass requests a full repaint again.
     */
    private static boolean needsRedraw;
    
    private static Image backBuffer;
    
    private static int offsetX;
    
    private static int offsetY;
    
    private static boolean bufferCopied;
    
    private static boolean bufferEnabled;
    
    private static boolean mirrored;
    
    private static Image overlay;
    
    private static Graphics overlayGraphics;
    
    private static int lastHeight;
    
    private static int lastWidth;
    
    private static String debugText;

    // set while repaintNow paints the screens into the buffer; any other paint,
    // such as the one MicroEmulator's flushGraphics makes, shows the buffer
    private static boolean painting;
    
    public static void show()
    {
        if( instance == null )
        {
            instance = new Viewport();
            instance.setFullScreenMode( true );
            
            // canvasWidth and canvasHeight hold the last size read from the canvas; width and
            // height are the values screens lay out against.
            setSize(canvasWidth = instance.getWidth(), canvasHeight = instance.getHeight() );
            largeScreen = canvasWidth >= 176;
            screens = new Screen[10];
            screenCount = 0;
            needsRedraw = true;
            backBuffer = null;
            offsetX = 0;
            offsetY = 0;
            bufferCopied = false;
            bufferEnabled = false;
            mirrored = false;
            overlay = null;
            overlayGraphics = null;
        }

        Display.getDisplay( AppLink.midlet ).setCurrent( instance );
    }

    public static boolean supportsAlpha()
    {
        return Display.getDisplay( AppLink.midlet ).numAlphaLevels() > 4;
    }

    private static void setSize( int width, int height )
    {
        Viewport.width = width;
        Viewport.halfWidth = width / 2;

        Viewport.height = height;
        Viewport.halfHeight = height / 2;
    }

    private static void checkResize()
    {
        if( (canvasWidth != instance.getWidth()) 
            || (canvasHeight != instance.getHeight()) )
        {
            setSize( canvasWidth = instance.getWidth(), canvasHeight = instance.getHeight() );

            refreshBuffer();
        }
    }

    public static void pushScreen( Screen screen )
    {
        screens[screenCount++] = screen;
    }

    public static void popScreen()
    {
        screens[--screenCount] = null;
    }
    
    public static boolean isTopScreen( Screen screen )
    {
        // Only the first match is considered, so a screen stacked twice is never reported as the
        // top.
        for( int i = 0; i < screenCount; i++ )
        {
            if( screens[i] == screen )
            {
                if( i == ( screenCount - 1 ) )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

        return false;
    }
    
    public static void repaintNow()
    {
        painting = true;
        // getGraphics here returns the GameCanvas off-screen buffer, and flushGraphics copies that
        // buffer to the display once painting has ended.
        instance.paint( instance.getGraphics() );
        painting = false;
        instance.flushGraphics();
    }

    private static void createBuffer()
    {
        if( backBuffer == null )
        {
            // A garbage collection and a pause come before the screen-sized image is allocated.
            System.gc();

            Rng.pause( 250 );

            backBuffer = Image.createImage( width, height );
            
            backBuffer.getGraphics();
            
            setBufferEnabled( true );
        }
    }

    private static void releaseBuffer()
    {
        resetBufferCopy();

        backBuffer = null;
        
        System.gc();
    }

    private static void refreshBuffer()
    {
        // A buffer is rebuilt only if one already exists, so a resize never creates a buffer on
        // its own.
        if( hasBuffer() )
        {
            releaseBuffer();
            createBuffer();
        }
    }

    private static boolean hasBuffer()
    {
        if( backBuffer != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private static boolean takeBufferCopy()
    {
        if( hasBuffer() && !bufferCopied )
        {
            bufferCopied = true;
            
            return true;
        }
        else
        {
            return false;
        }
    }

    private static void resetBufferCopy()
    {
        bufferCopied = false;
    }

    private static void setBufferEnabled( boolean enabled )
    {
        bufferEnabled = enabled;
    }

    private Viewport()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super( false );
    }

    public void sizeChanged( int width, int height )
    {
        // canvasWidth and canvasHeight are left unchanged, so on large screens the next
        // repaintNow's checkResize still sees the change and rebuilds the buffer.
        setSize( width, height );
    }

    public void hideNotify()
    {
        // Walks the stack from top to bottom calling onEnter, then forces a full repaint.
        for( int i = screenCount; --i >= 0; )
        {
            screens[i].onEnter();
        }

        needsRedraw = true;
    }

    public void showNotify()
    {
    }
    
    public final synchronized void paint( Graphics g )
    {
        if( !painting )
        {
            super.paint( g );

            return;
        }

        try
        {
            if( largeScreen )
            {
                checkResize();
            }
            
            Graphics origG = g;
            
            // Screens draw into the overlay only while mirrored is set and the size matches
            // lastWidth and lastHeight. The overlay is later copied to the real graphics with
            // transform 5, which MIDP defines as a 90-degree rotation.
            if( mirrored && lastHeight == canvasHeight && lastWidth == canvasWidth )
            {
                g = overlayGraphics;
            }
            
            if( backBuffer != null && bufferEnabled && takeBufferCopy() )
            {
                g.drawImage( backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT );
                
                offsetX = 0;
                
                offsetY = 0;
                
                resetBufferCopy();
            }

            // Screens paint bottom to top, so later screens paint over earlier ones; stopped
            // screens stay on the stack but are skipped.
            for( int i = 0; i < screenCount; i++ )
            {
                if( screens[i].running )
                {
                    screens[i].paint( g, needsRedraw );
                }
            }
            
            if( mirrored )
            {
                origG.drawRegion( overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), 5, 0, 0, 0 );
            }
            
            needsRedraw = false;
        }
        catch( Exception e )
        {            
            e.printStackTrace();
        }
        
        // This sits outside the try so that the debug bar is still drawn when a screen throws.
        if( debugText != null )
        {
            g.setColor( 0 );
            
            g.fillRect( 0, 0, canvasWidth, 25 );
            
            g.setColor( 0x000000FF );
            
            g.drawString( debugText, 5, 5, Graphics.TOP | Graphics.LEFT );
        }
    }
    
    public synchronized void keyPressed( int code )
    {
        try
        {
            if( screenCount > 0 )
            {
                // Only the top screen receives keys, and only while it is running.
                Screen other = screens[screenCount - 1];
                
                if( other.running )
                {
                    screens[screenCount - 1].keyPressed( mapKey( code ) );
                }
            }            
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public synchronized void keyReleased( int code )
    {
        try
        {
            if( screenCount > 0 )
            {
                Screen other = screens[screenCount - 1];

                if( other.running )
                {
                    // Releases carry no key code, so the top screen's onExit runs for any key.
                    other.onExit();
                }
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    private int mapKey( int code )
    {
        // Negative codes are folded to positive first, so -6 returns 6 and -7 returns 7, the
        // soft-key codes ScrollScreen accepts.
        int absCode = code < 0 ? -code : code;

        switch( absCode )
        {
            // 0-9, #, *
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '#':
            case '*':
            case 0x0005:
            case 0x0008:
            case 0x0006:
            case 0x0007:
            case 'c':
                return absCode;
        }

        // This point is reached only by codes not matched above, so the digit 2 stays '2' even
        // where the device maps it to UP; ScrollScreen accepts both forms.
        switch( getGameAction( code ) )
        {
            case Canvas.UP:
                return 0x00003000;
                
            case Canvas.DOWN:
                return 0x00004000;
                
            case Canvas.LEFT:
                return 0x00001000;
                
            case Canvas.RIGHT:
                return 0x00002000;
        }
        
        if( code == -5 )
        {
            return 0x0005;
        }
        else if( code == -6 )
        {
            return 0x0006;
        }
        else if( code == -7 )
        {
            return 0x0007;
        }
        else
        {
            // Unrecognised keys map to 0 but are still delivered to the top screen.
            return 0;
        }
    }

    /**
     * Touch events are dropped here, so pointer input never reaches the screen stack.
     */
    public void pointerPressed( int x, int y )
    {
    }
    
    public void pointerReleased( int x, int y )
    {
    }
    
    public void pointerDragged( int x, int y )
    {
    }    
}
