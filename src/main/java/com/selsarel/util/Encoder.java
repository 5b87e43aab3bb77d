/*
 * Turns a login, password and autologin flag into an uppercase hex string and back. makeHash packs
 * the fields through makeHashByteArray, which XORs each byte with its successor and a shifting
 * mask, then prints each byte with toHex. unHash parses hex pairs and unHashByteArray undoes the
 * chain from the last byte backwards.
 */
package com.selsarel.util;

import java.io.UnsupportedEncodingException;

public class Encoder
{
  public static class Credentials
  {
    private String login;
    private String password;
    private boolean autologin;

    public boolean isAutologin() {
      return this.autologin;
    }
    public void setAutologin(boolean autologin) {
      this.autologin = autologin;
    }
    public String getLogin() {
      return this.login;
    }
    public void setLogin(String login) {
      this.login = login;
    }
    public String getPassword() {
      return this.password;
    }
    public void setPassword(String password) {
      this.password = password;
    }

    public Credentials()
    {
    }

    public Credentials(String login, String password, boolean autologin) {
      this.login = login;
      this.password = password;
      this.autologin = autologin;
    }
  }

  /**
   * Bytes before scrambling are login UTF-8, password UTF-8, then a flag (255 or 0); an
   * unscrambled password length is appended, so login "ab", password "x" gives five bytes ending
   * in 1. A null login or password throws NullPointerException.
   */
  protected static byte[] makeHashByteArray(Credentials c)
  {
    if (c == null) return null;
    byte[] lb, pb;
    try {
      lb = c.login.getBytes("utf-8");
      pb = c.password.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }

    byte[] b = new byte[lb.length + pb.length + 1];
    for (int i = 0; i < lb.length; i++) {
      b[i] = lb[i];
    }
    for (int i = 0; i < pb.length; i++) {
      b[(lb.length + i)] = pb[i];
    }
    b[(b.length - 1)] = (byte)(c.autologin ? 255 : 0);

    byte[] hash = new byte[b.length + 1];
    hash[b.length] = (byte)pb.length;

    int mask = 149;
    for (int i = 0; i < b.length - 1; i++) {
      // Each byte depends on the next one, so decoding must start from the last byte, which uses
      // only the mask.
      hash[i] = ((byte)(b[i] ^ b[(i + 1)] ^ mask & 0xFF));

      // When the shift sets bit 8, bit 0 is set too; unHashByteArray reverses the step by shifting
      // right.
      mask <<= 1;
      if ((mask & 0x100) > 0) mask++;
    }
    hash[(b.length - 1)] = (byte)(b[(b.length - 1)] ^ mask);

    return hash;
  }

  protected static Credentials unHashByteArray(byte[] hash) {
    if (hash == null) return null;
    byte[] b = new byte[hash.length - 1];
    int mask = 149;
    // Replays the forward mask steps to reach the mask used for the last byte.
    for (int i = 0; i < b.length - 1; i++) {
      mask <<= 1;
      if ((mask & 0x100) > 0) mask++;
    }
    b[(b.length - 1)] = (byte)(hash[(b.length - 1)] ^ mask);
    for (int i = b.length - 2; i >= 0; i--) {
      if ((mask & 0x1) > 0) mask |= 256; mask >>= 1;
      b[i] = (byte)(b[(i + 1)] ^ mask ^ hash[i]);
    }

    // The trailing length splits the login from the password; the flag byte is excluded.
    int l = hash[(hash.length - 1)];
    try {
      String login = new String(b, 0, b.length - l - 1, "utf-8");
      String password = new String(b, b.length - l - 1, l, "utf-8");
      boolean autologin = b[(b.length - 1)] == -1;
      return new Credentials(login, password, autologin);
    } catch (UnsupportedEncodingException e) {
    }
    return null;
  }

  public static String toHex(int i)
  {
    return toHex((byte)i);
  }
  public static String toHex(byte b) {
    int d1 = (b & 0xF0) >> 4; int d2 = b & 0xF;
    // 0-9 map to '0'-'9' and 10-15 to 'A'-'F', so byte -1 gives "FF".
    char c1 = (char)(d1 < 10 ? 48 + d1 : (65 + d1 - 10));
    char c2 = (char)(d2 < 10 ? 48 + d2 : (65 + d2 - 10));

    return new StringBuffer().append(c1).append(c2).toString();
  }
  public static String makeHash(Credentials c) {
    byte[] b = makeHashByteArray(c);
    StringBuffer sb = new StringBuffer();
    if (b != null) for (int i = 0; i < b.length; i++) sb.append(toHex(b[i]));

    return sb.toString();
  }

  private static final byte[] parse(String s) {
    // An empty or one-character string, or any non-hex pair, yields null, which unHashByteArray
    // returns as null.
    if (s.length() < 2) return null;
    try {
      byte[] b = new byte[s.length() / 2];
      for (int i = 0; i < s.length(); i += 2)
        b[(i / 2)] = (byte)Integer.parseInt(s.substring(i, i + 2), 16);

      return b;
    } catch (NumberFormatException nfe) {
    }
    return null;
  }

  public static Credentials unHash(String s)
  {
    byte[] b = parse(s);
    return unHashByteArray(b);
  }
}
