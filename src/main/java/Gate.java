/*
 * A sprite that, while active, blinks between two frames. reset places it, switches it on or off,
 * stores a target position and direction, and restarts the blink.
 */
import javax.microedition.lcdui.Graphics;

public final class Gate extends Sprite
{    
    public boolean active;
    
    public int targetX;
    
    public int targetY;
    
    public int targetDirection;
    
    private int step;
    
    private int tick;
    
    public Gate( int type ) throws Exception
    {
        super( "sg.is", type * 2 );
        
        reset( false, 0, 0, 0, 0, 0);
    }
    
    public void advance()
    {
        if( active )
        {
            // The blink runs on a ten-call cycle: step becomes 1 when tick reaches 5 and goes back
            // to 0 when tick reaches 10, so drawBlink shows frame + 1 for five calls and then
            // frame for five.
            if( ( ++tick ) == 5 )
            {
                step = 1;
            }
            else if( tick == 10 )
            {
                tick = step = 0;
            }
        }
    }
    
    public void drawBlink( Graphics g )
    {
        if( active )
        {
            sheet.drawSprite( g, frame + step, x, y, 0xFF000000 | Graphics.TOP | Graphics.LEFT, 0 );
        }
    }
    
    public void reset( boolean active, int x, int y, int targetX, int targetY, int targetDirection )
    {
        super.setPosition(x, y);

        this.active = active;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetDirection = targetDirection;
        
        step = 0;
        tick = 0;
    }
}
