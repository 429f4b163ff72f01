/*
 * Compiles a pattern string into a tree of Token nodes with a recursive-descent RegexpParser, then
 * on the first search turns that tree into a graph of NFANode states linked by NFAArrow edges.
 * Matching walks the graph depth first with backtracking, tries every arrow and keeps the longest
 * end offset that reaches the terminal node, recording group begin and end offsets in positions
 * along the way. match and exactMatch store the target and fill positions, which the getters and
 * substitute then read, so those calls must follow a successful match. NFAmatch is the only
 * synchronized method; it guards the shared visit marks and positions during one search.
 */
package com.pribenix.utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Regexp implements Serializable {

  String regexp;
  /**
   * Number of group slots including slot 0 for the whole match: the parser's counter starts at 1
   * and rises once per '(', so (a)(b) gives 3.
   */
  int nofparen;
  Token tokentree;
  /**
   * Built by prepare on the first NFAmatch; being transient they are null again after
   * deserialization, and the null check there rebuilds them.
   */
  transient NFANode nfastart = null, nfaterm = null;
  /**
   * Pairs of offsets, begin at index 2n and end at 2n+1 for group n; -1 marks a group that took no
   * part in the match.
   */
  transient int[] positions;
  transient String target;

  public Regexp(String regexp) throws ParseException {
    this.regexp = regexp;
    RegexpParser rp = new RegexpParser(regexp);
    tokentree = rp.parse();
    nofparen = rp.parennumber;
  }

  /**
   * Runs one search anchored at offset and returns the longest end offset reached, or -1.
   */
  synchronized int NFAmatch(String target, int offset, int limit) {
    if (nfastart == null)
      prepare();
    // Clears captures from any earlier call, so a group not crossed on the winning path reads -1.
    for (int i = 0; i < positions.length; i++) positions[i] = -1;
    return NFAmatch0(nfastart, target, offset, limit, positions);
  }

  /**
   * Each arrow is tried on its own copy of the captures; the result is the largest end offset any
   * branch reaches at the terminal node, and pos receives that branch's captures only on success.
   */
  int NFAmatch0(NFANode node, String target, int offset, int limit,
          int[] pos) {
    int ret = -1;
    // Reaching the terminal node ends a match here; pos already holds this path's captures, copied
    // down by the callers.
    if (node == nfaterm)
      ret = offset;
    else if (offset > limit || node.visit == offset)
      ret = -1;
    else {
      // visit holds the offset at which this node is already on the search path; re-entering at
      // the same offset would cycle through epsilon arrows without consuming input, as in (a*)*,
      // so that branch returns -1. The saved value is restored afterwards so an outer frame at
      // another offset keeps its mark.
      int saved = node.visit;
      node.visit = offset;
      // resultpos keeps the captures of the best branch so far; childpos is refilled from pos
      // before each arrow so one branch's writes never reach a sibling.
      int[] resultpos = (int[]) pos.clone();
      int[] childpos = new int[pos.length];
      Enumeration en = node.elements();
      while (en.hasMoreElements()) {
        NFAArrow arr = (NFAArrow) en.nextElement();
        int current = -1;
        System.arraycopy(pos, 0, childpos, 0, pos.length);
        switch (arr.type) {
        case NFAArrow.CHAR:
        case NFAArrow.RANGE:
        case NFAArrow.NRANGE:
          // A character arrow needs one more input char, so at offset == limit it fails, while
          // epsilon arrows can still reach the terminal node.
          if (offset >= limit) {
            current = -1;
          }
          else if (arr.match(target.charAt(offset)))
            current = NFAmatch0(arr.to, target, offset + 1, limit, childpos);
          break;
        case NFAArrow.EPSILON:
          // The tag +n stores the current offset as group n's begin, -n as its end, and 0 is a
          // plain epsilon.
          if (arr.regnumber > 0) {
            childpos[arr.regnumber * 2] = offset;
          }
          else if (arr.regnumber < 0) {
            childpos[-arr.regnumber * 2 + 1] = offset;
          }
          current = NFAmatch0(arr.to, target, offset, limit, childpos);
          break;
        }
        // Strictly greater keeps the earlier arrow among equal lengths; for a|ab on "ab" the first
        // branch ends at 1 and the second at 2, so the second wins.
        if (current > ret) {
          ret = current;
          System.arraycopy(childpos, 0, resultpos, 0, childpos.length);
        }
      }
      // A failed search leaves the caller's array untouched.
      if (ret >= 0)
        System.arraycopy(resultpos, 0, pos, 0, pos.length);
      node.visit = saved;
    }
    return ret;
  }

  /**
   * Succeeds only when the longest match anchored at 0 ends exactly at the string's end; group 0
   * is then the whole string.
   */
  public boolean exactMatch(String target) {
    this.target = target;
    int len = target.length();
    if (len == NFAmatch(target, 0, len)) {
      positions[0] = 0;
      positions[1] = len;
      return true;
    }
    return false;
  }

  /**
   * Index 0 is the whole match; numbers from 1 follow the order of the opening parentheses.
   */
  public int getMatchedBeginning(int index) {
    return positions[index * 2];
  }

  public int getMatchedEnd(int index) {
    return positions[index * 2 + 1];
  }

  /**
   * An unmatched group has begin -1, which substring rejects, so main checks getMatchedBeginning
   * first.
   */
  public String getMatchedString(int index) {
    return target.substring(positions[index * 2], positions[index * 2 + 1]);
  }

  /**
   * Includes group 0, so the highest valid index is one less than this.
   */
  public int getNumberOfGroups() {
    return nofparen;
  }

  /**
   * Prints the pattern rebuilt from its tree, the match position, each group's offsets and text,
   * and with a third argument the result of substitute.
   */
  public static void main(String[] argv) {
    if (argv.length < 2) {
      System.err.println("Usage: "+ "com.pribenix.utils.Regexp "+
         "<regexp> <string> [<subst>]");
      return;
    }
    try {
      Regexp reg = new Regexp(argv[0]);
      System.out.println("Regexp: " + reg);
      System.out.println("Match position: " + reg.match(argv[1]));
      for (int i = 0; i < reg.getNumberOfGroups() ; i++) {
        if (i == 0) {
          System.out.print("To whole pattern: ");
        }
        else {
          System.out.print("[" + i + "]: ");
        }
        if (reg.getMatchedBeginning(i) < 0) {
          System.out.println("-1");
        }
        else {
          System.out.print(reg.getMatchedBeginning(i) + ", " +
                            reg.getMatchedEnd(i) + ", ");
          System.out.println(reg.getMatchedString(i));
        }
      }
      if (argv.length > 2)
        System.out.println("Substitution: " + reg.substitute(argv[2]));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tries each start offset from left to right and stops at the first that matches, taking the
   * longest end there; b+ on "abbc" returns 1 with group 0 spanning 1..3. An empty target skips
   * the loop and returns -1.
   */
  public int match(String target) {
    this.target = target;
    int l;
    int len = target.length();
    for (int i = 0; i < len; i++) {
      if ((l = NFAmatch(target, i, len)) >= 0) {
        positions[0] = i;
        positions[1] = l;
        return i;
      }
    }
    return -1;
  }

  void prepare() {
    toNFA(tokentree);
    // Two slots per group, matching the 2n and 2n+1 indexing used by the capture arrows.
    positions = new int[nofparen * 2];
    for (int i = 0; i < nofparen * 2; i++) positions[i] = -1;
  }

  /**
   * Rebuilds the last matched target with group 0's span replaced by subst, where a backslash
   * followed by a digit d below nofparen becomes group d's text and any other backslash pair stays
   * as written. With pattern a(b) matched in "xaby" over 1..3, [\1] yields "x" + "[b]" + "y".
   */
  public String substitute(String subst) {
    StringBuffer sb = new StringBuffer();
    int last = 0, group;
    // pos steps past both the backslash and its follower, so the follower is never taken as a new
    // escape.
    for (int pos = 0; (pos = subst.indexOf('\\', pos)) >= 0; pos += 2) {
      group = Character.digit(subst.charAt(pos+1), 10);
      // Text between the previous escape and this one is copied first; last then moves past the
      // two-character escape.
      if (group >= 0 && group < nofparen) {
        sb.append(subst.substring(last, pos)).
            append(getMatchedString(group));
        last = pos + 2;
      }
    }
    return target.substring(0, positions[0]) +
          sb + subst.substring(last) +
          target.substring(positions[1]);
  }

  void toNFA(Regexp.Token tok) {
    if (nfastart == null) {
      nfastart = new NFANode();
      nfaterm = new NFANode();
      toNFA(tok, nfastart, nfaterm);
    }
  }

  /**
   * Adds arrows so that every path from 'from' to 'to' spells a string the token matches, with
   * fresh intermediate nodes so sub-graphs never share states.
   */
  void toNFA(Regexp.Token tok, NFANode from, NFANode to) {
    Enumeration en;
    NFANode n, nu, st, te, p1, p2;
    switch (tok.type) {
    case Regexp.Token.CHAR:
      from.addElement(new NFAArrow(NFAArrow.CHAR, tok.chardata, to));
      break;
    case Regexp.Token.EMPTY:
      from.addElement(new NFAArrow(NFAArrow.EPSILON, 0, to));
      break;
    case Regexp.Token.CONCAT:
      n = new NFANode();
      toNFA(tok.child, from, n);
      toNFA(tok.child2, n, to);
      break;
    // 'from' enters loop node st, the child runs from st to te, te returns to st and st exits to
    // 'to', allowing zero or more repetitions; a child that can match empty forms an epsilon cycle
    // through st, which the visit mark cuts.
    case Regexp.Token.CLOSURE:
      st = new NFANode();
      te = new NFANode();
      from.addElement(new NFAArrow(NFAArrow.EPSILON, 0, st));
      toNFA(tok.child, st, te);
      te.addElement(new NFAArrow(NFAArrow.EPSILON, 0, st));
      st.addElement(new NFAArrow(NFAArrow.EPSILON, 0, to));
      break;
    // Each alternative gets its own entry node behind an epsilon arrow, in source order, which
    // decides ties in NFAmatch0.
    case Regexp.Token.UNION:
      for (en = tok.children.elements(); en.hasMoreElements();) {
        nu = new NFANode();
        from.addElement(new NFAArrow(NFAArrow.EPSILON, 0, nu));
        toNFA((Regexp.Token) en.nextElement(), nu, to);
      }
      break;
    // For (a)+ the same PAREN token is converted twice, so both copies write slot n and the later
    // one crossed on the matching path wins.
    case Regexp.Token.PAREN:
      p1 = new NFANode();
      p2 = new NFANode();
      from.addElement(new NFAArrow(NFAArrow.EPSILON, tok.parennumber, p1));
      toNFA(tok.child, p1, p2);
      p2.addElement(new NFAArrow(NFAArrow.EPSILON, -tok.parennumber, to));
      break;
    case Regexp.Token.RANGE:
      from.addElement(new NFAArrow(NFAArrow.RANGE, tok.ranges, to));
      break;
    case Regexp.Token.NRANGE:
      from.addElement(new NFAArrow(NFAArrow.NRANGE, tok.ranges, to));
      break;
    }
  }

  public String toString() {
    return tokentree.toString();
  }

  /**
   * Keeps one token of lookahead: next reads it into nexttoken and its raw char into chardata, and
   * read peeks at it. A regexp is terms separated by '|', a term is a sequence of factors, a
   * factor is an atom with at most one of *, + or ?, and an atom is a char, '.', a group or a
   * bracket set.
   */
  static class RegexpParser {

    private static final String className = "com.pribenix.utils.Regexp." +
        "RegexpParser";
    int offset;
    String regexp;

    private String left() {
      return regexp.substring(offset);
    }

    static final int T_CHAR = 0;
    static final int T_EOF = 1;
    static final int T_OR = 2;
    static final int T_STAR = 3;
    static final int T_PLUS = 4;
    static final int T_QUESTION = 5;
    static final int T_LPAREN = 6;
    static final int T_RPAREN = 7;
    static final int T_DOT = 8;
    static final int T_LBRACKET = 9;
    /**
     * Raw char of the lookahead token, the escaped char for a backslash pair, or -1 at end.
     */
    int chardata;

    /**
     * In S_NORMAL the metacharacters get their own token types and a backslash makes the next char
     * literal; in S_NONE every char, backslash included, is T_CHAR.
     */
    private final void next() throws ParseException {
      int ret;
      if (offset < regexp.length()) {
        int ch = regexp.charAt(offset++);
        chardata = ch;
        if (syntax == S_NORMAL) {
          switch (ch) {
          case '|':
            ret = T_OR;
            break;
          case '*':
            ret = T_STAR;
            break;
          case '+':
            ret = T_PLUS;
            break;
          case '?':
            ret = T_QUESTION;
            break;
          case '(':
            ret = T_LPAREN;
            break;
          case ')':
            ret = T_RPAREN;
            break;
          case '[':
            ret = T_LBRACKET;
            break;
          case '.':
            ret = T_DOT;
            break;
          case '\\':
            if (offset < regexp.length()) {
              ret = T_CHAR;
              chardata = regexp.charAt(offset++);
            }
            else
              throw new ParseException(UtilsLogFacility.getString(
              "Utils_Exception15", new Object[] {className}));
            break;
          default:
            ret = T_CHAR;
          }
        }
        else {
          ret = T_CHAR;
        }
      }
      else {
        ret = T_EOF;
        chardata = -1;
      }
      nexttoken = ret;
    }

    private final int read() {
      return nexttoken;
    }

    int syntax = S_NORMAL;
    static final int S_NORMAL = 0;
    static final int S_NONE = 1;
    /**
     * Next group number to hand out; its final value becomes nofparen.
     */
    int parennumber = 1;
    int nexttoken;

    RegexpParser(String regexp) {
      this.regexp = regexp;
      offset = 0;
    }

    Regexp.Token parseAtom() throws ParseException {
      int ch = read();
      Regexp.Token tok = null;
      switch (ch) {
      case T_CHAR:
        tok = new Regexp.Token(Regexp.Token.CHAR, chardata);
        next();
        break;
      case T_DOT:
        next();
        tok = new Regexp.Token(Regexp.Token.RANGE);
        // The range runs from PERIOD_START to PERIOD_END, so char values 0 and 65535 fall outside
        // '.'.
        tok.addRange(Regexp.Token.PERIOD_START, Regexp.Token.PERIOD_END);
        break;
      case T_LPAREN:
        next();
          // The number is taken before the inner expression is parsed, so in (a(b)) the outer
          // group is 1 and the inner 2.
          int p = parennumber++;
          tok = new Regexp.Token(Regexp.Token.PAREN, parseRegexp(), p);
          if (read() != T_RPAREN)
            throw new ParseException(UtilsLogFacility.getString(
              "Utils_Exception16", new Object[] {className, left()}));
        next();
        break;
      case T_LBRACKET: // ranges
        boolean nrange;
        // Raw mode is set before reading past '[' so metacharacters inside the set are literal.
        setSyntax(S_NONE);
        next();
        // Since first stays true after '^', a ']' right after [^ is literal too.
        if (chardata == '^') {
          nrange = true;
          next();
        }
        else
          nrange = false;
        tok = new Regexp.Token(nrange ? Regexp.Token.NRANGE :
                         Regexp.Token.RANGE);
        int c, start = -1;
        boolean minusp = false, first = true;
        // a ']' right at the start is taken as a literal
        while (!((ch = read()) == T_EOF ||
                  chardata == ']' && !first)) {
          // start holds a pending char and minusp a '-' after it: in a-cx, 'a' is pending, '-'
          // sets minusp, 'c' closes a-c, and 'x' becomes pending and is added after the loop; a
          // '-' with nothing pending becomes the pending char.
          c = chardata;
          next();
          first = false;
          switch (c) {
          case '-':
            if (start < 0)
              start = '-';
            else
              minusp = true;
            break;
          default:
            if (start < 0) {
              start = c;
              minusp = false;
            }
            else {
              if (minusp) {
                tok.addRange(start, c);
                start = -1;
                minusp = false;
              }
              else {
                tok.addRange(start, start);
                start = c;
              }
            }
            break;
          }
        }
        if (start >= 0) {
          tok.addRange(start, start);
        }
        // A dangling '-', as in [a-], is added as a literal after the pending 'a'.
        if (minusp)
          tok.addRange('-', '-');
        // The loop also stops at end of input, which means the set was never closed.
        if (read() == T_EOF)
          throw new ParseException(UtilsLogFacility.getString(
                "Utils_Exception17", new Object[] {className}));
        // Normal mode is restored before next consumes ']', so the token after the set is read
        // with metacharacters active.
        setSyntax(S_NORMAL);
        next();
        break;
      // Reached for a postfix operator where an atom is due, as in *a, or the second '*' of a**.
      default:
        throw new ParseException(UtilsLogFacility.getString(
        "Utils_Exception18", new Object[] {className, new Character((char)ch),
                                     new Character((char)chardata)}));
      }
      return tok;
    }

    /**
     * At most one postfix operator is taken; a second one is left as the next atom and rejected
     * there.
     */
    Regexp.Token parseFactor() throws ParseException {
      Regexp.Token tok = parseAtom(), par;
      int ch = read();
      switch (ch) {
      case T_STAR:
        next();
        tok = new Regexp.Token(Regexp.Token.CLOSURE, tok);
        break;
      case T_PLUS:
        next();
        // x+ becomes x followed by x*, both pointing to the same token object; toString relies on
        // that identity to print '+'.
        tok = new Regexp.Token(tok,
                         new Regexp.Token(Regexp.Token.CLOSURE, tok));
        break;
      case T_QUESTION:
        next();
        // A two-child union with EMPTY first is the shape toString reads back as '?'.
        par = new Regexp.Token(Regexp.Token.UNION);
        par.addElement(new Regexp.Token(Regexp.Token.EMPTY));
        par.addElement(tok);
        tok = par;
        break;
      }
      return tok;
    }

    /**
     * All alternatives of one level go into one flat UNION, so a|b|c gives one node with three
     * children; with no '|' the term is returned unwrapped.
     */
    Regexp.Token parseRegexp() throws ParseException {
      Regexp.Token tok = parseTerm();
      Regexp.Token parent = null;
      while (read() == T_OR) {
        next();
        if (parent == null) {
          parent = new Regexp.Token(Regexp.Token.UNION);
          parent.addElement(tok);
          tok = parent;
        }
        tok.addElement(parseTerm());
      }
      return tok;
    }

    /**
     * Concatenation nests to the left, abc becoming CONCAT(CONCAT(a,b),c); a term empty because
     * the lookahead is '|', ')' or end becomes EMPTY, so () and a| parse.
     */
    Regexp.Token parseTerm() throws ParseException {
      int ch = read();
      Regexp.Token tok;
      if (ch == T_OR || ch == T_RPAREN || ch == T_EOF) {
        tok = new Regexp.Token(Regexp.Token.EMPTY);
      }
      else {
        tok = parseFactor();
        while ((ch = read()) != T_OR && ch != T_RPAREN && ch != T_EOF)
          tok = new Regexp.Token(tok, parseFactor());
      }
      return tok;
    }

    /**
     * next primes the lookahead before parsing; the offset check then reports any rest of the
     * pattern left unread.
     */
    Regexp.Token parse() throws ParseException {
      next();
      Regexp.Token ret = parseRegexp();
      if (offset != regexp.length())
        throw new ParseException(UtilsLogFacility.getString(
                "Utils_Exception14", new Object[] {className, left()}));
      return ret;
    }

    private void setSyntax(int syn) {
      syntax = syn;
    }
  }
  /**
   * type selects the fields in use: chardata for CHAR, ranges for RANGE and NRANGE, child for
   * CLOSURE, child with parennumber for PAREN, child and child2 for CONCAT, and children for
   * UNION.
   */
  static class Token implements Serializable {

    static final int CHAR = 0;
    static final int CONCAT = 1;
    static final int UNION = 2;
    static final int CLOSURE = 3;
    static final int RANGE = 4;
    static final int NRANGE = 5;
    static final int PAREN = 6;
    static final int EMPTY = 7;
    int type;
    int chardata;
    static final int PERIOD_START = 1;
    static final int PERIOD_END = 65534;
    int[] ranges;
    int parennumber;
    Regexp.Token child, child2;
    Vector children;

    Token (int type) {
      this.type = type;
    }

    Token (int type, int ch) {
      this.type = type;
      chardata = ch;
    }

    Token (int type, Regexp.Token tok) {
      this.type = type;
      child = tok;
    }

    Token (int type, Regexp.Token tok, int pnumber) {
      this.type = type;
      child = tok;
      parennumber = pnumber;
    }

    Token (Regexp.Token tok1, Regexp.Token tok2) {
      type = CONCAT;
      child = tok1;
      child2 = tok2;
    }

    void addElement(Regexp.Token tok) {
      if (children == null) {
        children = new Vector();
      }
      children.addElement(tok);
    }

    /**
     * Appends one inclusive pair, growing the array by two and storing the smaller bound first, so
     * addRange('z','a') stores a then z.
     */
    void addRange(int start, int end) {
      int pos = 0;
      if (ranges == null) {
        ranges = new int[2];
      }
      else {
        pos = ranges.length;
        int[] temp = new int[pos + 2];
        System.arraycopy(ranges, 0, temp, 0, pos);
        ranges = temp;
      }
      if (start <= end) {
        ranges[pos++] = start;
        ranges[pos] = end;
      }
      else {
        ranges[pos++] = end;
        ranges[pos] = start;
      }
    }

    /**
     * Rebuilds pattern text from the tree, escaping metacharacters in a CHAR and folding the
     * shapes built for '+', '?' and '.' back into those symbols; EMPTY prints as nothing.
     */
    public String toString() {
      String ret = "";
      switch (type) {
      case CHAR:
        if ("|*+?().[\\".indexOf(chardata) >= 0) {
          ret = "\\" + (char) chardata;
        }
        else
          ret = String.valueOf((char) chardata);
        break;
      case CLOSURE:
        ret = child.toString() + "*";
        break;
      case CONCAT:
        // Only the shared-token shape made for '+' folds back; a written aa* holds two distinct
        // tokens and prints unchanged.
        if (child2.type == CLOSURE && child2.child == child) {
          ret = child.toString() + "+";
        }
        else
          ret = child.toString() + child2.toString();
        break;
      case RANGE:
        if (ranges.length == 2 && ranges[0] == Token.PERIOD_START &&
            ranges[1] == Token.PERIOD_END) {
          ret = ".";
        }
        else {
          StringBuffer sb = new StringBuffer();
          sb.append("[");
          for (int i = 0; i < ranges.length; i+=2) {
            if (ranges[i] == ranges[i+1]) {
              sb.append((char) ranges[i]);
            }
            else {
              sb.append((char) ranges[i]);
              sb.append('-');
              sb.append((char) ranges[i+1]);
            }
          }
          sb.append("]");
          ret = sb.toString();
        }
        break;
      case NRANGE:
        {
          StringBuffer sb = new StringBuffer();
          sb.append("[^");
          for (int i = 0; i < ranges.length; i+=2) {
            if (ranges[i] == ranges[i+1]) {
              sb.append((char) ranges[i]);
            }
            else {
              sb.append((char) ranges[i]);
              sb.append('-');
              sb.append((char) ranges[i+1]);
            }
          }
          sb.append("]");
          ret = sb.toString();
        }
        break;
      case PAREN:
        ret = "(" + child.toString() + ")";
        break;
      case UNION:
      {
        if (children.size() == 2 && ((Regexp.Token) children.
                                    elementAt(0)).type == EMPTY) {
          ret = children.elementAt(1).toString() +
                "?";
        }
        else {
          Enumeration en = children.elements();
          StringBuffer sb = new StringBuffer();
          sb.append(en.nextElement().toString());
          while (en.hasMoreElements()) {
            sb.append('|');
            sb.append(en.nextElement().toString());
          }
          ret = sb.toString();
        }
        break;
      }
    }
    return ret;
    }
  }

  static class NFANode extends java.util.Vector {
    /**
     * Offset at which the node sits on the current search path, or -1 when it is not on it.
     */
    int visit = -1;
  }

  static class NFAArrow {

    static final int CHAR = 0;
    static final int EPSILON = 1;
    static final int RANGE = 2;
    static final int NRANGE = 3;
    int type;
    int chardata;
    int regnumber;
    int[] ranges;
    NFANode to;

    /**
     * data is the char for a CHAR arrow and the group tag otherwise: 0 plain epsilon, +n group
     * begin, -n group end.
     */
    NFAArrow(int type, int data, NFANode to) {
      this.type = type;
      this.to = to;
      if (type == CHAR) {
        chardata = data;
      }
      else
        regnumber = data;
    }

    NFAArrow(int type, int[] ranges, NFANode to) {
      this.type = type;
      this.ranges = ranges;
      this.to = to;
    }

    /**
     * CHAR matches by equality, RANGE when the char lies in any inclusive pair, NRANGE when it
     * lies in none; NFAmatch0 never calls this for EPSILON arrows.
     */
    boolean match(int ch) {
      boolean ret = false;
      if (type == CHAR) {
        ret = (ch == chardata);
      }
      else if (type == RANGE) {
        for (int i = 0; i < ranges.length; i += 2) {
          if (ranges[i] <= ch && ch <= ranges[i + 1]) {
            ret = true;
            break;
          }
        }
      }
      else if (type == NRANGE) {
        ret = true;
        for (int i = 0; i < ranges.length; i += 2) {
          if (ranges[i] <= ch && ch <= ranges[i + 1]) {
            ret = false;
            break;
          }
        }
      }
      else
        System.err.println(UtilsLogFacility.getString("Utils_RegExpError"));
      return ret;
    }
  }
}
