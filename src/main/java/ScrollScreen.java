/*
 * Shows an ItemList in a view above a row of soft-key labels. The user can scroll when the list is
 * taller than the view, and the screen ends on a left or right key, which it leaves in
 * selectedKey. run measures the list once and then loops every 100 ms, applying and clamping any
 * pending scroll before ticking. keyPressed only records a scroll amount or sets finished, so all
 * movement happens inside the loop.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollScreen extends Screen
{
    private ItemList list;
    
    private int leftKey;
    /**
     * These are frame indices into labelSprite for the soft-key labels; a negative value means
     * that side has no label.
     */
    private int rightKey;
    
    private SpriteSheet labelSprite;
    
    private SpriteSheet background;
    
    private int contentHeight;
    
    private int viewHeight;
    
    private boolean scrollable;
    
    /**
     * The offset always lies between minOffset and 0, and it is passed to ItemList.paint to shift
     * the content upward.
     */
    private int scrollOffset;
    
    private int minOffset;
    
    private int scrollStep;
    
    private int keyScroll;
    
    private boolean finished;
    
    public int selectedKey;
    
    private Stopwatch timer;
    
    public ScrollScreen( ItemList list, int leftKey, int rightKey ) throws Exception
    {
        this.list = list;
        this.leftKey = leftKey;
        this.rightKey = rightKey;

        labelSprite = Assets.cache.getSprite( "bi.is" );
        labelSprite.load();
        
        int leftLabelHeight = 0;
        int rightLabelHeight = 0;
        
        if( leftKey >= 0 )
        {
            leftLabelHeight = labelSprite.stepOf( leftKey );
        }

        if( rightKey >= 0 )
        {
            rightLabelHeight = labelSprite.stepOf( rightKey );
        }

        leftLabelHeight = Math.max( leftLabelHeight, rightLabelHeight );

        // Frame 3 is measured as well because paint draws frames 2 to 4 as scroll indicators in
        // the same bottom row.
        int labelHeight = Math.max( leftLabelHeight, labelSprite.stepOf( 3 ) );

        viewHeight = Viewport.height - labelHeight;

        if( Viewport.supportsAlpha() )
        {
            background = Assets.cache.getSprite( "sa.si" );
        }

        timer = new Stopwatch();
    }

    public void release()
    {
        list.release();
        list = null;
    }

    public void run() throws Exception
    {
        measure();

        running = true;

        do
        {
            timer.start();

            if( scrollStep != 0 || keyScroll != 0 )
            {
                // A non-zero scrollStep takes precedence over keyScroll. keyScroll is cleared
                // after use, so each key press moves the view once.
                scrollOffset += scrollStep != 0 ? scrollStep : keyScroll;

                if( scrollOffset > 0 )
                {
                    scrollOffset = 0;
                }
                else if( scrollOffset < minOffset )
                {
                    scrollOffset = minOffset;
                }

                keyScroll = 0;
            }

            tick();

            timer.waitFor( 100 );
        }
        while( !finished );
    }

    private void measure() throws Exception
    {
        list.layout( Viewport.width * 9 / 10 );

        contentHeight = list.getTotalHeight();

        if( contentHeight > viewHeight )
        {
            scrollable = true;
            scrollOffset = 0;
            scrollStep = 0;
            // Example: viewHeight 280 and contentHeight 400 give minOffset -120, the offset at
            // which the last 280 pixels of content are visible.
            minOffset = viewHeight - contentHeight;
        }
        else
        {
            scrollable = false;
        }

        finished = false;
    }

    public void paint( Graphics g, boolean fullRepaint ) throws Exception
    {
        g.setColor( 0 );
        g.fillRect( 0, 0, Viewport.width, Viewport.height );

        list.paint(g, Viewport.width / 10 / 2, 0, Viewport.width * 9 / 10, viewHeight, scrollOffset );
        
        if( background != null )
        {
            background.drawSprite(g, 0, 0, 0, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0);
            background.drawSprite(g, 0, 0, viewHeight, 0xFF000000 | Graphics.BOTTOM | Graphics.LEFT, 1);
        }

        if( scrollable )
        {
            int scrollbarHeight = rightKey >= 0 ? viewHeight : Viewport.height;
            
            // This is width / 60, rounded, in 16.16 fixed point. For width 176, (176 << 16) / 60
            // is 192238; shifting right by 15 gives 5, then adding 1 and halving gives 3.
            int scrollbarWidth = ((((Viewport.width << 16) / 60) >> 15) + 1) >> 1;
            int scrollbarPadding = scrollbarWidth / 2;
            
            // The thumb's length is the visible fraction of the content scaled to the track.
            int thumbHeight = viewHeight * scrollbarHeight / contentHeight;

            g.setColor(50, 50, 50);
            g.fillRect( Viewport.width - scrollbarWidth - (scrollbarPadding * 2), 0, scrollbarWidth + (scrollbarPadding * 2), scrollbarHeight);
            
            g.setColor( 0x00FFFFFF );
            // The thumb's top runs from scrollbarPadding at offset 0 to scrollbarHeight -
            // thumbHeight + scrollbarPadding at minOffset, because -minOffset equals contentHeight
            // - viewHeight. Its height drops both paddings so that it stays inside the track.
            g.fillRect( 
                Viewport.width - scrollbarWidth - scrollbarPadding, 
                (-scrollOffset * (scrollbarHeight - thumbHeight) / (contentHeight - viewHeight)) + scrollbarPadding, 
                scrollbarWidth, 
                thumbHeight - (scrollbarPadding * 2));

            // The indicator shows frame 2 at the top, frame 4 at the bottom and frame 3 in
            // between.
            labelSprite.drawSprite( g,
                scrollOffset == 0 ? 2 :
                    scrollOffset == minOffset ? 4 : 3,
                    Viewport.halfWidth,
                Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.HCENTER, 0 );
        }
        
        if( leftKey >= 0 )
        {
            labelSprite.drawSprite( g, leftKey, 0,
                Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.LEFT, 0 );
        }

        if( rightKey >= 0 )
        {
            labelSprite.drawSprite( g, rightKey,
                Viewport.width, Viewport.height, 0xFF000000 | Graphics.BOTTOM | Graphics.RIGHT, 0 );
        }
    }
    
    public void keyPressed( int key ) throws Exception
    {
        // The codes compared here are those Viewport.mapKey returns: 6 and 7 for the device codes
        // -6 and -7, 5 for -5, plus the digit and letter characters.
        if( leftKey != -1 && ( key == 6 || key == 'c' ) )
        {
            selectedKey = leftKey;
            finished = true;
        }
        else if( rightKey >= 0 && ( key == 7 || key == 5 || key == '5' ) )
        {
            selectedKey = rightKey;
            finished = true;
        }
        else if( scrollable )
        {
            if( key == 0x00003000 || key == '2' )
            {
                // A positive amount raises the offset toward 0, scrolling back toward the top; run
                // applies and clamps it.
                keyScroll = Viewport.height / 10;
            }
            else if( key == 0x00004000 || key == '8' )
            {
                keyScroll = -( Viewport.height / 10 );
            }
        }
    }

    public void onExit()
    {
        // Viewport calls onExit when a key is released.
        scrollStep = 0;
    }
}
