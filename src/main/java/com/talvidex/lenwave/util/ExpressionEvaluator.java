/*
 * Evaluates an infix arithmetic string with + - * / and parentheses. Unary minus signs are marked
 * first, toRpn turns the text into postfix tokens by the shunting-yard method, and computeRpn
 * folds those tokens on a stack, doing each operation through DecimalOps. Both stacks are instance
 * fields that are never reset, so evaluate builds a fresh instance for every call. Any exception
 * along the way, such as one from an empty string, an unmatched ')' or a zero divisor, becomes
 * NaN.
 */
package com.talvidex.lenwave.util;

import java.util.Collections;
import java.util.Stack;

public class ExpressionEvaluator {
    /**
     * Holds postfix tokens in the order they are produced; computeRpn reverses it so that popping
     * reads them from front to back.
     */
    private Stack<String> outputQueue;
    private Stack<Character> operatorStack;
    // precedence indexed by operator char minus '(' for ( ) * + , - . /
    private int[] priority = new int[]{0, 3, 2, 1, -1, 1, 0, 2};

    public ExpressionEvaluator() {
        this.outputQueue = new Stack();
        this.operatorStack = new Stack();
    }

    public static double evaluate(String expression) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator();

        try {
            return evaluator.computeRpn(normalizeNegatives(expression));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    // marks unary minus signs with '~'
    private static String normalizeNegatives(String expression) {
        char[] cs = expression.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            char ch = cs[i];

            // A minus at the start, or one after an operator, '(' or an exponent letter, is unary
            // and becomes '~'. Because isOperator does not match '~', it stays inside the number
            // token, so "1e-5" becomes "1e~5".
            if (ch == '-') {
                if (i == 0) {
                    cs[i] = 126;
                } else {
                    char previous = cs[i - 1];

                    if (previous == '+' || previous == '-' || previous == '*' || previous == '/' || previous == '(' || previous == 'E' || previous == 'e') {
                        cs[i] = 126;
                    }
                }
            }
        }

        // A leading sign becomes binary minus again after a prepended zero, so "-3+4" becomes
        // "0-3+4".
        if (cs[0] == '~') {
            cs[0] = '-';
            return "0" + new String(cs);
        }

        return new String(cs);
    }

    public double computeRpn(String expression) {

        Stack operands = new Stack();
        this.toRpn(expression);
        Collections.reverse(this.outputQueue);

        while (!this.outputQueue.isEmpty()) {
            String token = this.outputQueue.pop();

            // Operands begin with a digit or '~', and '~' turns back into '-' before parsing, so
            // "2*~3" pushes 2 and -3 and yields -6.0.
            if (!this.isOperator(token.charAt(0))) {
                token = token.replace("~", "-");
                operands.push(token);
            } else {
                // The right operand is popped first; too few operands throw EmptyStackException.
                String right = ((String) operands.pop()).replace("~", "-");
                String left = ((String) operands.pop()).replace("~", "-");
                String result = this.applyOperator(left, right, token.charAt(0));
                operands.push(result);
            }
        }

        return Double.valueOf((String) operands.pop());
    }

    private void toRpn(String expression) {
        // ',' is a bottom sentinel with the lowest priority, so the popping loops below stop at it
        // instead of emptying the stack.
        this.operatorStack.push(',');
        int start = 0;
        int length = 0;
        char[] cs = expression.toCharArray();

        for (int i = 0; i < cs.length; i++) {
            char ch = cs[i];

            if (this.isOperator(ch)) {
                if (length > 0) {
                    this.outputQueue.push(new String(cs, start, length));
                }

                char top = ((char) this.operatorStack.peek());
                if (ch == ')') {
                    // Pops operators to the output until the matching '(' and then discards that
                    // '('; with no '(' the loop pops the sentinel and then fails on the empty
                    // stack.
                    while ((char) this.operatorStack.peek() != '(') {
                        this.outputQueue.push(String.valueOf((char) this.operatorStack.pop()));
                    }

                    this.operatorStack.pop();
                } else {
                    // '(' is pushed without popping anything. Any other operator first pops
                    // stacked operators of equal or higher priority, so "2-3+4" gives 2 3 - 4 +,
                    // which evaluates from left to right. A stacked '(' has priority 0 and is
                    // never popped here.
                    for (; ch != '(' && top != ','; top = ((char) this.operatorStack.peek())) {
                        if (!this.comparePriority(ch, top)) {
                            break;
                        }

                        this.outputQueue.push(String.valueOf((char) this.operatorStack.pop()));
                    }

                    this.operatorStack.push(ch);
                }

                start = i + 1;
                length = 0;
            } else {
                ++length;
            }
        }

        // Pushes the final number, which no operator followed.
        if (length > 1 || length == 1 && !this.isOperator(cs[start])) {
            this.outputQueue.push(new String(cs, start, length));
        }

        while (((char) this.operatorStack.peek()) != ',') {
            this.outputQueue.push(String.valueOf((char) this.operatorStack.pop()));
        }

    }

    public boolean comparePriority(char current, char top) {
        return this.priority[top - 40] >= this.priority[current - 40];
    }

    /**
     * Results are written with String.valueOf(double), such as "1.0E-5", which BigDecimal parses
     * again at the next step; any operator other than the four arithmetic ones gives an empty
     * string.
     */
    private String applyOperator(String left, String right, char operator) {
        String result = "";
        switch (operator) {
            case '*':
                result = String.valueOf(DecimalOps.multiply(left, right));
                break;
            case '+':
                result = String.valueOf(DecimalOps.add(left, right));
                break;
            case '-':
                result = String.valueOf(DecimalOps.subtract(left, right));
                break;
            case '/':
                result = String.valueOf(DecimalOps.divide(left, right));
        }

        return result;
    }

    private boolean isOperator(char ch) {
        return ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '(' || ch == ')';
    }
}
