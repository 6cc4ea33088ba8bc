package ixdefen.main.txt;

public class TXTQualityControlTable05Dialog {
}
