/*
 * Checked exception for a convertor that cannot be found by plugin name or by process; the process
 * form leaves the index out of its message.
 */
package ralleza.convert;

public class PoolNotFoundException extends Exception {

    private static final long serialVersionUID = 8564281297701448793L;

    public PoolNotFoundException(String plugin) {
        super("Not found convertor " + plugin);
    }
    
    public PoolNotFoundException(String process, int index) {
        super("Not found convertor process " + process);
    }
}
