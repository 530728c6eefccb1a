package com.eldenia.c2pVenezolano.Model;

/**
 * Element type of the banks lists in Activity_C2P and BottomSheetDialog. Those lists are never
 * filled; the bank name to code table lives in Constantes.getBank.
 */
public class Bank {
}
