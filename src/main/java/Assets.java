/**
 * Shares one SpriteCache across all classes; stringTable starts null until assigned.
 */
public final class Assets
{    
    public static final SpriteCache cache = new SpriteCache();
    
    public static String[][] stringTable = null;
}
