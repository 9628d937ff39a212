/**
 * Reference-counted cache of SpriteSheet objects by key, kept in three parallel arrays that share
 * each index. getSprite returns a cached sheet and bumps its count, or builds one in the first
 * free slot, growing the arrays by five when full; release decrements the count and frees the slot
 * at zero.
 */
public final class SpriteCache
{    
    private String[] keys = new String[10];
    
    private int[] useCounts = new int[10];
    
    private SpriteSheet[] sprites = new SpriteSheet[10];
    
    public SpriteSheet getSprite( String key ) throws Exception
    {
        SpriteSheet sprite;
        
        for( int i = 0; i < sprites.length; i++ )
        {
            if( keys[i] != null && keys[i].equals( key ) )
            {
                useCounts[i]++;
                
                return sprites[i];
            }
        }

        int nullIdx = -1;
        
        for( int i = 0; i < sprites.length; i++ )
        {
            // A slot counts as free when its sheet is null, which release restores.
            if( sprites[i] == null )
            {
                nullIdx = i;
                
                break;
            }
        }

        if( nullIdx < 0 )
        {
            int oldLen = sprites.length;

            String[] newKeys = new String[oldLen + 5];
            
            int[] newUseCounts = new int[oldLen + 5];
            
            SpriteSheet[] newSprites = new SpriteSheet[oldLen + 5];
            
            // For example, a full cache of 10 slots becomes 15, and the new sheet lands at index
            // 10.
            for( int i = sprites.length; --i >= 0; )
            {
                 newKeys[i] = keys[i];
                 
                 newUseCounts[i] = useCounts[i];
                 
                 newSprites[i] = sprites[i];
            }

            keys = newKeys;
            
            useCounts = newUseCounts;
            
            sprites = newSprites;
            
            nullIdx = oldLen;
        }

        sprites[nullIdx] = sprite = new SpriteSheet( key );

        keys[nullIdx] = key;
        
        useCounts[nullIdx] = 1;
        
        return sprite;
    }

    public void release( SpriteSheet sprite )
    {
        for (int i = sprites.length; --i >= 0; )
        {
            // Matches by identity, not equals; when the count reaches zero, the key and sheet are
            // cleared so the slot can be reused.
            if (sprites[i] == sprite && ( --useCounts[i] ) == 0 )
            {
                keys[i] = null;
                
                sprites[i] = null;
            }
        }
    }
}
