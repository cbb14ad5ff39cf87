public final class KeyMapper
{

    public static int keyToAction(int keyCode)
    {
        short action;
        
        switch (keyCode)
        {
	        case -20:
	        case 20:
	            if(GameClock.phase == -7)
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
	            action = 6;
	            break;
	
	        case -7:
	        case 22:
	            action = 11;
	            break;
	
	        case -3:
	        case 102:
	            action = 4;
	            break;
	
	        case -2:
	        case 98:
	            action = 8;
	            break;
	
	        case -1:
	        case 116:
	            action = 2;
	            break;
	
	        case 103:
	        	action = 5;
	            break;
	
	        case 109:
	            action = 0;
	            break;
	
	        case 118:
	            action = 7;
	            break;
	
	        case 121:
	            action = 3;
	            break;
	
	        case 114:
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
