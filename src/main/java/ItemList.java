/*
 * Lays out and draws a horizontally centred vertical list in which entry i is an optional wrapped
 * label followed by an optional icon. The constructor loads icons from the shared cache. layout
 * wraps each label and caches its height and the total height. paint then draws the entries top to
 * bottom, centring them when they fit and shifting them by a scroll offset when they do not. state
 * is 1 after construction, 2 after layout and 0 after release, and paint draws only in state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemList
{
    private int state;
    
    /**
     * The entry count is the longer of labels and icons, so either array may be shorter; indices
     * past its end are skipped.
     */
    private int count;
    
    private int totalHeight;
    
    /**
     * This is the same array the caller passed in, and layout overwrites its elements with wrapped
     * text.
     */
    private String[] labels; 

    /**
     * fontNames needs an entry at every index that has a non-null label, and iconAlign needs one
     * at every index that has an icon.
     */
    private String[] fontNames;
    
    private SpriteSheet[] icons;
    
    private String[] iconNames;
    
    private int[] iconAlign;
    
    private int[] lineHeights;
    
    public ItemList( String[] labels, String[] fontNames, String[] iconNames, int[] iconAlign ) throws Exception
    {
        this.labels = labels;
        this.fontNames = fontNames;
        this.iconNames = iconNames;
        this.iconAlign = iconAlign;

        if( this.iconNames != null )
        {
            loadIcons();
        }

        if( labels != null )
        {
            count = labels.length;
        }

        if( icons != null )
        {
            count = Math.max( count, icons.length );
        }

        state = 1;
    }

    /**
     * Icons load only once, because the icons == null check makes later calls do nothing. After
     * release clears the array, the next call fetches and loads them again.
     */
    private void loadIcons() throws Exception
    {
        if( iconNames != null && icons == null )
        {
            icons = new SpriteSheet[iconNames.length];

            for( int i = 0; i < iconNames.length; i++ )
            {
                icons[i] = Assets.cache.getSprite( iconNames[i] );
                icons[i].load();
            }
        }
    }
    
    public void layout( int maxWidth ) throws Exception
    {
        loadIcons();
        
        if(labels != null)
        {
            // The array is sized by labels rather than count; the loop's i < labels.length check
            // stops icon-only indices from running past its end.
            lineHeights = new int[labels.length];
        }
        
        for( int i = 0; i < count; i++ )
        {
            if(labels != null && i < labels.length && labels[i] != null )
            {
                Text.setFont(fontNames[i]);
    
                labels[i] = Text.wrap(labels[i], maxWidth);
    
                lineHeights[i] = Text.textHeight(labels[i]);
            }
        }
        
        // never seems to be used
        measureMaxHeight();
        
        // The total must be measured after the loop above because it uses the wrapped labels;
        // paint and getTotalHeight then read the cached value.
        totalHeight = measureTotalHeight();
        
        state = 2;
    }

    public void release()
    {
        if( icons != null )
        {
            for( int i = 0; i < icons.length; i++ )
            {
                Assets.cache.release( icons[i] );
            }

            icons = null;
        }

        state = 0;
    }
    
    /**
     * Before layout this measures the unwrapped labels, so the result can differ from the value
     * returned after layout.
     */
    public int getTotalHeight() throws Exception
    {
        if( state == 2 )
        {
            return totalHeight;
        }
        else
        {
            return measureTotalHeight();
        }
    }

    private int measureMaxHeight() throws Exception
    {
        loadIcons();
        
        int maxHeight = 0;
        
        for( int i = 0; i < count; i++ )
        {
            int h;
            
            if( labels != null && i < labels.length && labels[i] != null )
            {
                Text.setFont(fontNames[i]);
    
                h = Text.textWidth(labels[i]);
    
                if( h > maxHeight )
                {
                    maxHeight = h;
                }
            }

            if( icons != null && i < icons.length && icons[i] != null )
            {
                h = icons[i].stepOf( i );

                if( h > maxHeight )
                {
                    maxHeight = h;
                }
            }
        }
        
        return maxHeight + 8;
    }
    
    private int measureTotalHeight() throws Exception
    {
        loadIcons();

        int totalHeight = 0;

        for( int i = 0; i < count; i++ )
        {
            if( labels != null && i < labels.length && labels[i] != null )
            {
                Text.setFont(fontNames[i]);

                totalHeight += Text.textHeight(labels[i]);
            }

            if( icons != null && i < icons.length && icons[i] != null )
            {
                totalHeight += icons[i].stepOf(i);
            }
        }

        // The extra 10 gives a 5-pixel margin above and below, matching the +5 that paint adds to
        // the starting y.
        return totalHeight + 10;
    }
    
    public void paint(Graphics g, int x, int y, int width, int height, int offset ) throws Exception
    {
        if( state == 2 )
        {
            int midX = x + width / 2;
            int curY;

            // Example: height 200 and totalHeight 120 give curY = y + 40 + 5, which centres the
            // list. When the list does not fit, a negative offset moves it up.
            if( totalHeight < height )
            {
                curY = y + ( height - totalHeight ) / 2 + 5;
            }
            else
            {
                curY = y + offset + 5;
            }

            for( int i = 0; i < count; i++ )
            {
                if( labels != null && i < labels.length && labels[i] != null )
                {
                    // Clips are set for each entry and reset to the whole viewport after the loop,
                    // so neither text nor icons draw outside the given box.
                    Text.clipTo(x, y, width, height);
    
                    Text.setFont(fontNames[i]);
    
                    Text.drawText(
                            g,
                            midX,
                            curY,
                            0xFF000000 | Graphics.TOP | Graphics.HCENTER,
                            labels[i]);
    
                    curY += lineHeights[i];
                }

                if( icons != null && i < icons.length && icons[i] != null )
                {
                    g.setClip(x, y, width, height);

                    // iconAlign[i] is passed in drawSprite's frame argument, the same argument
                    // Gate fills with frame + step.
                    icons[i].drawSprite( g, iconAlign[i], midX, curY, 0xFF000000 | Graphics.TOP | Graphics.HCENTER, 0 );

                    curY += icons[i].stepOf(i);
                }
            }
            
            g.setClip(0, 0, Viewport.width, Viewport.height);
            Text.endClip();
        }
    }
}
