/*
 * TokenStack is a singly linked last-in-first-out stack of Tokens that tokenize uses to reverse
 * and re-scan its token sequence. size changes with every push and every successful pop, so
 * tokenize can size its output array from it.
 */
package contour;

public class TokenStack {

    Node top = null;
    int size = 0;


    /**
     * An empty stack returns null instead of throwing, and tokenize uses that null to end its main
     * loop.
     */
    public Token pop() {
        if (top == null) {
            return null;
        } else {
            size--;
        }
        Token temp = top.token;
        top = top.next;
        return temp;
    }

    public void pushChar(char token) {
        if (top == null) {
            size++;
            Node newTop = new Node(new Token(token));
            top = newTop;
        } else {
            size++;
            Node newTop = new Node(new Token(token));
            newTop.next = top;
            top = newTop;
        }
    }

    /**
     * A null token is ignored and leaves size unchanged, so pushing back the result of a pop on an
     * empty stack adds nothing.
     */
    public void pushToken(Token token) {
        if (token == null) {
            return;
        }
        if (top == null) {
            size++;
            Node newTop = new Node(token);
            top = newTop;
        } else {
            size++;
            Node newTop = new Node(token);
            newTop.next = top;
            top = newTop;
        }
    }

    public void pushText(String text) {
        if (top == null) {
            size++;
            Node newTop = new Node(new Token(text));
            top = newTop;
        } else {
            size++;
            Node newTop = new Node(new Token(text));
            newTop.next = top;
            top = newTop;
        }
    }


    public class Node {
        Node next = null;
        Token token;

        public Node(Token token) {
            this.token = token;
        }
    }
}
