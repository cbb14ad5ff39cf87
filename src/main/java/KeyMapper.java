public final class KeyMapper
{

    public static int keyToAction(int keyCode)
    {
        short action;
        
        switch (keyCode)
        {
	        case -20:
	        case 20:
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
	        case 54:
	            action = 6;
	            break;
	
	        case -7:
	        case 22:
	            action = 11;
	            break;
	
	        case -3:
	        case 102:
	        case 52:
	            action = 4;
	            break;
	
	        case -2:
	        case 98:
	        case 56:
	            action = 8;
	            break;
	
	        case -1:
	        case 116:
	        case 50:
	            action = 2;
	            break;
	
	        case 103:
	        case 53:
	        	action = 5;
	            break;
	
	        case 109:
	        case 48:
	            action = 0;
	            break;
	
	        case 118:
	        case 55:
	            action = 7;
	            break;
	
	        case 121:
	        case 51:
	            action = 3;
	            break;
	
	        case 114:
	        case 49:
	            action = 1;
	            break;
	
	        case 42:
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
