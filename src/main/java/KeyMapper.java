/*
 * Maps raw key codes to the game's numeric action codes. Each numeric keypad key maps to its own
 * digit, and some other codes map to the same digits: -1, -2, -3 and -4 give 2, 8, 4 and 6. -6 and
 * 21 give 10, -7 and 22 give 11, -5 gives 5 and star gives 12. Every unlisted code gives -100.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper
{

    /**
     * Pure lookup; the only state it reads is GameClock.state, and only for key codes 20 and -20.
     */
    public static int keyToAction(int keyCode)
    {
        short action;
        
        switch (keyCode)
        {
	        case -20:
	        case 20:
	            // Codes 20 and -20 act like 5 only while GameClock.state is -7, and like -6 (10)
	            // otherwise.
	            if(GameClock.state == -7)
	                action = 5;
	            else
	            	action = 10;
	            break;
	
	        case -6:
	        case 21:
	            action = 10;
	            break;
	
	        case -5:
	        	action = 5;
	            break;
	
	        case -4:
	        case 104:
	        case Canvas.KEY_NUM6:
	            action = 6;
	            break;
	
	        case -7:
	        case 22:
	            action = 11;
	            break;
	
	        case -3:
	        case 102:
	        case Canvas.KEY_NUM4:
	            action = 4;
	            break;
	
	        case -2:
	        case 98:
	        case Canvas.KEY_NUM8:
	            action = 8;
	            break;
	
	        case -1:
	        case 116:
	        case Canvas.KEY_NUM2:
	            action = 2;
	            break;
	
	        case 103:
	        case Canvas.KEY_NUM5:
	        	action = 5;
	            break;
	
	        case 109:
	        case Canvas.KEY_NUM0:
	            action = 0;
	            break;
	
	        case 118:
	        case Canvas.KEY_NUM7:
	            action = 7;
	            break;
	
	        case 121:
	        case Canvas.KEY_NUM3:
	            action = 3;
	            break;
	
	        case 114:
	        case Canvas.KEY_NUM1:
	            action = 1;
	            break;
	
	        case Canvas.KEY_STAR:
	        	action = 12;
	            break;
	
	        default:
	        	action = -100;
	            break;
        }
        return action;
    }

    public KeyMapper()
    {
    }
}
