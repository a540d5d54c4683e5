/**
 * Key constants are single-bit flags, each a distinct power of two from 0x0001 to 0x40000, so
 * several can be combined in one int and tested with a bitwise AND.
 */
interface IKEY {
    
    
    final int KEY_NUM0  = 0x0001;
    final int KEY_NUM1  = 0x0002;
    final int KEY_NUM2  = 0x0004;
    final int KEY_NUM3  = 0x0008;
    final int KEY_NUM4  = 0x0010;
    final int KEY_NUM5  = 0x0020;
    final int KEY_NUM6  = 0x0040;
    final int KEY_NUM7  = 0x0080;
    final int KEY_NUM8  = 0x0100;
    final int KEY_NUM9  = 0x0200;
    final int KEY_STAR  = 0x0400;
    final int KEY_POUND = 0x0800;
    
    final int KEY_LSOFT = 0x1000;
    final int KEY_RSOFT = 0x2000;
    
    final int KEY_UP    = 0x4000;
    final int KEY_DOWN  = 0x8000;
    final int KEY_LEFT  = 0x10000;
    final int KEY_RIGHT = 0x20000;
    
    final int KEY_OK    = 0x40000;
    
    
}
