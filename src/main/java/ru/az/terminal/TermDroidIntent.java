/*
 * Holds the default scanner broadcast action, the extra key that carries the barcode, the default
 * login URL and the database name. The private constructor stops instances.
 */
package ru.az.terminal;

// Настройки сканера терминала
public class TermDroidIntent {
  	
    private TermDroidIntent() { }

   //Ключ extra со строкой штрих кода
   public static final String INTENT_STRING_EXTRA="barcode_string";

   //Интент считывания штрих кодов
   public static final String INTENT_ACTION="android.intent.ACTION_DECODE_DATA";
   
   //Адрес сервера по умолчанию
   public static final String LOGIN_STRING="http://203.0.113.9:8910/app/login";

   //Базыданных по умолчанию
   public static final String SERVER_NAME="WMS";
   
   }
