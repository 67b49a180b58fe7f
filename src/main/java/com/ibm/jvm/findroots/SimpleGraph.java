/*
 * Holds a directed graph whose vertices are arbitrary int ids mapped to dense slot indexes, with
 * one bit row per index for children and, optionally, one for parents. Building goes through
 * addVertex and addEdge, which call idToIndex to allocate slots; complete() then flushes and
 * reorders the id table and closes the rows, after which lookups use a sorted copy. Searches run
 * through one iterative depth first search driven by a shared Stepper and a Visitor's callbacks.
 * Reachable size, subgraph extraction, deletion and both dominator computations are built on that
 * search, and most public methods call complete() first because dfs asserts it.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.util.BitSetArray;
import com.ibm.jvm.util.IntEnumeration;
import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.IntegerMap;
import com.ibm.jvm.util.IntegerStack;
import com.ibm.jvm.util.SortedIntEnumeration;
import com.ibm.jvm.util.SvcdumpProperties;
import com.ibm.jvm.util.html.Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;

/**
 * Slot indexes are assigned in the order ids are first seen, and every row, size and flag is keyed
 * by index; ids appear only at the API boundary.
 */
public class SimpleGraph extends Base
{
    //
    // list of real vertex ids indexes into edges below
    //
    IntegerArray	vertexIds =new IntegerArray();
    /**
     * Parallel to vertexIds while the graph is being built; complete() drops it, and idToIndex
     * later rebuilds it to pair with orderedVertexIds.
     */
    IntegerArray    vertexIndexes =new IntegerArray();
    /**
     * One entry per slot, added as 1 by createSlot, so a vertex never given a size counts as 1.
     */
    IntegerArray	vertexSizes =new IntegerArray();
    /**
     * Built lazily by the first idToIndex call after complete(), as an id-sorted copy of
     * vertexIds.
     */
    IntegerArray	orderedVertexIds;
    /**
     * Row i holds the indexes of the children of index i.
     */
    BitSetArray		edges =new BitSetArray("Edges");

    /**
     * Maps ids to indexes for vertices not yet merged into vertexIds; it is merged at 500000
     * entries or by complete().
     */
    IntegerMap		indexCache;
    /**
     * Count of slots created by idToIndex, which is also the number of rows in edges.
     */
    int				size;
    /**
     * Indexes that every search treats as already visited, filled by deleteTree.
     */
    BitSet			deleted =new BitSet();
    boolean			recordParents;
    /**
     * Row i holds the indexes of the parents of i; it is kept only while recordParents is set, and
     * getDominators, getParents and pruneLeaves depend on it.
     */
    BitSetArray		parents;
    boolean			complete;
    boolean			sizeMatters =true;
    Document		doc =new Document();
    /**
     * Marks indexes given through addVertex; any other index was only named as an edge target, and
     * complete() can warn about it.
     */
    BitSet			isValid;
    /**
     * Immediate dominator index per slot, computed once and kept, with -1 where none was set.
     */
    int[]  			idom;
    PrintClient 	client;
    boolean			exact =false, uselessmemory =false, usebranches =false, usecomplex =false, useinterval =false, onlymedium =false;
    /**
     * One Stepper is reused by every dfs call on this graph and reset at the start of each.
     */
    Stepper			stepper;

    /**
     * Read once from the svcdump properties when the class loads, with defaults 50, true and true.
     */
    static final int pairlimit =SvcdumpProperties.getIntProperty("findroots.pairlimit", 50);
    static final boolean nosubgraph =SvcdumpProperties.getBooleanProperty("findroots.nosubgraph", true);
    static final boolean optinterval =SvcdumpProperties.getBooleanProperty("findroots.optinterval", true);

    /**
     * Reads the per-instance switches from the svcdump properties, with the defaults shown.
     */
    public SimpleGraph()
    {
        // Output is plain text unless the html property is set.
        doc.setPlainText(!SvcdumpProperties.getBooleanProperty("svcdump.output.html", false));
        sizeMatters =SvcdumpProperties.getBooleanProperty("findroots.sizematters", true);
        exact =SvcdumpProperties.getBooleanProperty("findroots.exact", false);
        uselessmemory =SvcdumpProperties.getBooleanProperty("findroots.uselessmemory", false);
        usebranches =SvcdumpProperties.getBooleanProperty("findroots.usebranches", false);
        usecomplex =SvcdumpProperties.getBooleanProperty("findroots.usecomplex", false);
        useinterval =SvcdumpProperties.getBooleanProperty("findroots.useinterval", false);
        onlymedium =SvcdumpProperties.getBooleanProperty("findroots.onlymedium", false);
    }

    /**
     * Copies every vertex with its size, then adds each edge child to parent by id, so the result
     * may number its slots differently. Example: edge 5 -> 9 here becomes 9 -> 5 in result. After
     * complete(), vertexIds.get(i) is the id at index i, which the loops rely on.
     */
    public SimpleGraph inverse(SimpleGraph result)
    {
        complete();
        for (int i =0;i < size;++i)
            result.addVertex(vertexIds.get(i), vertexSizes.get(i));
        for (int i =0;i < size;++i)
        {
            int vertexId =vertexIds.get(i);
            for (IntEnumeration children =edges.elements(i);children.hasMoreElements();)
            {
                int child =children.nextInt();
                result.addEdge(vertexIds.get(child), vertexId);
            }
        }
        result.complete();
        return result;
    }

    /**
     * Adds up the sizes of every vertex the search enters from vertex. Example: A of size 10 -> B
     * of size 5 and B -> A gives 15, since the cycle enters A only once. exclude serves as the
     * grey set, so its vertices are never entered and it is filled in by the search.
     */
    public int reachFrom(int vertex, BitSet exclude)
    {
        complete();
        int vi =idToIndex(vertex);
        return (Integer)dfs(new Visitor() {
            int n =0;

            public void enterNode(int idx, int depth)
            {
                n +=vertexSizes.get(idx);
            }

            public Object result() {
                return new Integer(n); }
        }, vi, exclude);
    }

    public int size()
    {
        return size;
    }

    public void setPrintClient(PrintClient pc)
    {
        client =pc;
    }

    HashMap frozenObjects =new HashMap();

    String className()
    {
        return "SimpleGraph";
    }

    /**
     * Sorts a copy of the sizes and passes a copy of the ids as the array reordered alongside, the
     * same way idToIndex pairs orderedVertexIds with vertexIndexes, so the ids come out in size
     * order.
     */
    public IntegerArray biggestIds()
    {
        IntegerArray result =(IntegerArray)vertexIds.clone();
        ((IntegerArray)vertexSizes.clone()).sort(result);
        return result;
    }


    /**
     * Sizes are read by slot index, so the id is translated first.
     */
    public int getSize(int vertex)
    {
        complete();
        int idx =idToIndex(vertex);
        return vertexSizes.get(idx);
    }

    /**
     * Overwrites the size regardless of sizeMatters, unlike addVertex.
     */
    public void setSize(int vertex, int size)
    {
        complete();
        int idx =idToIndex(vertex);
        vertexSizes.put(idx, size);
    }

    /**
     * Wraps the row enumeration so callers see child ids rather than slot indexes; reset restarts
     * the wrapped row.
     */
    public IntEnumeration getChildren(int vertex)
    {
        int vi =idToIndex(vertex);
        Assert(vi >= 0);
        final IntEnumeration e =edges.elements(vi);
        return new IntEnumeration() {
            public boolean hasMoreElements()
            {
                return e.hasMoreElements();
            }

            public Object nextElement()
            {
                return new Integer(nextInt());
            }

            public int nextInt()
            {
                int child =e.nextInt();
                return vertexIds.get(child);
            }

            public void reset()
            {
                e.reset();
            }
        };
    }

    public boolean isLeaf(int vertex)
    {
        return getChildCount(vertex) == 0;
    }

    /**
     * Counts set bits in the vertex's child row.
     */
    public int getChildCount(int vertex)
    {
        int vi =idToIndex(vertex);
        return edges.numberOfElements(vi);
    }

    /**
     * Creates an empty graph of this object's runtime class through its no-argument constructor,
     * so subclasses get their own type; any failure returns null.
     */
    public SimpleGraph newInstance()
    {
        try
        {
            return (SimpleGraph)this.getClass().newInstance();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Edges are copied at exit, where dfs reports every non-deleted child, including ones already
     * visited, so every edge in the reachable region is copied. A start vertex with no children
     * yields an empty subgraph. The copy records parents, so dominator queries work on it.
     */
    public SimpleGraph getSubgraph(int vertex)
    {
        complete();
        int vi =idToIndex(vertex);
        Assert(vi >= 0);
        SimpleGraph subg =(SimpleGraph)dfs(new Visitor() {
            SimpleGraph subgraph;

            public void init()
            {
                subgraph =newInstance();
                subgraph.setRecordParents(true);
            }

            public void visitChildAtExit(int parent, int child, boolean isCycle)
            {
                int childId =vertexIds.get(child);
                int parentId =vertexIds.get(parent);

                subgraph.addVertex(childId, vertexSizes.get(child));
                subgraph.addVertex(parentId, vertexSizes.get(parent));
                subgraph.addEdge(parentId, childId);
            }

            public Object result()
            {
                return subgraph;
            }
        }, vi);
        subg.complete();

        log("subgraph returned, size " + subg.size + " our size "+size);
        return subg;
    }

    //
    // find ancestor of v with lowest semi
    //
    int ancestorWithLowestSemi(int v, int[] ancestor, BitSet linked, int[] semi, int[] label)
    {
        // Walks the ancestor array while the vertex is linked and keeps the one whose label has
        // the smallest value in semi.
        int u =v;

        while (linked.get(v))
        {
            if (semi[label[v]] < semi[label[u]])
                u =v;
            v =ancestor[v];
        }
        return u;
    }

    int ancestorWithLowestSemi(int v, int[] ancestor, BitSet linked, int[] semi, int[] label, int[] best)
    {
        // Climbs until it meets an unlinked entry, then on the way back each level points
        // ancestor[v] at its grandparent and keeps in best[v] the vertex whose label has the lower
        // semi. At the call sites the parent array is passed as ancestor and the array link fills
        // is passed as best.
        int u =ancestor[v];

        if (!linked.get(u))
            return best[v];
        u =ancestorWithLowestSemi(u, ancestor, linked, semi, label, best);
        ancestor[v] =ancestor[ancestor[v]];
        if (semi[label[u]] < semi[label[best[v]]])
            best[v] =u;
        return best[v];
    }

    //
    // link v to w
    //
    void link(int v, int w, BitSet linked, int[] ancestor)
    {
        // Marks w linked and makes w its own entry; at the call site this is the array later
        // passed as best, so a newly linked w starts as its own best.
        linked.set(w);
        ancestor[w] =w;
    }

    //
    // return a list of immediate dominators for the node in
    // question
    //
    // this function will calculate the immediate dominators
    // for the entire graph if it hasn't already been done
    // and return the line of dominators up to the root
    //
    BitSetArray findDominators(int root, int rootId)
    {
        // Computed once for the whole graph from root; later calls reuse idom unchanged.
        calculateImmediateDominators(root);
        int fromIdx =idToIndex(rootId);

        BitSetArray results =new BitSetArray("Dominators");
        // Walks the idom chain upward from rootId's index until -1, so the result holds slot
        // indexes, not ids, for every dominator on that chain.
        int idx =idom[fromIdx];

        while (idx >= 0)
        {
            results.set(idx);
            idx =idom[idx];
        }
        return results;
    }

    void calculateImmediateDominators(int root)
    {
        // idom is cached, so graph changes made after the first call are not reflected.
        if (idom != null)
            return;
        log("begin calculateImmediateDominators");
        complete();
        root =idToIndex(root);

        //
        // major data structures
        //
        idom =new int[size];
        // dfs numbers start at 1 for the first child entered; root keeps 0, and vertex[0] is set
        // to root after the search.
        int   dfnum[] =new int[size];
        int   vertex[] =new int[size];
        int   parent[] =new int[size];
        int   ancestor[] =new int[size];

        // Row w collects every predecessor v seen along a searched edge, whether or not w was new
        // at that point.
        BitSetArray	pre =new BitSetArray(size, "pre");
        BitSetArray	bucket =new BitSetArray(size, "bucket");

        //
        // these are mapped to dfnum
        //
        int  label[] =new int[size];
        BitSet linked =new BitSet();

        //
        // initialize
        //
        for (int i =0;i < size;++i)
        {
            idom[i] =-1;
            label[i] =-1;
            vertex[i] =-1;
        }
        //
        // depth first search to assign dfs numbers,
        // link predecessors
        //
        class AssignDfnum extends Visitor {
            int N =1;
            int dfnum[];
            int[] vertex, parent;
            BitSetArray	pre;

            AssignDfnum(int[] dfnum, int[] vertex, int[] parent, BitSetArray pre)
            {
                this.dfnum =dfnum;
                this.vertex =vertex;
                this.parent =parent;
                this.pre =pre;
            }

            /**
             * Called for every searched edge; only the first arrival at w assigns its number.
             * Example: root -> a -> b gives dfnum a=1 and b=2, with vertex[1]=a and vertex[2]=b.
             */
            public void visitChild(int v, int w, boolean notVisited, int depth)
            {
                if (notVisited)
                {
                    dfnum[w] =N;
                    vertex[N] =w;
                    parent[w] =v;
                    N++;
                }
                pre.set(w, v);
            }

            public Object result() {
                return null; }
        }
        dfs(new AssignDfnum(dfnum, vertex, parent, pre), root);
        log("finished assigning dfs numbers");
        //
        // calculate semi dominators, using semi[] in label[]
        //
        vertex[0] =root;
        // Enumerations reused by elements(row, reuse) in the loops below.
        IntEnumeration prelist =pre.elements(0);
        IntEnumeration e =bucket.elements(0);


        // Visits vertices in decreasing dfs number; entries still -1 are unreached numbers, and
        // root has no semidominator.
        for (int v =size - 1;v >= 0;--v)
        {
            int w =vertex[v];
            if (w == -1 || w == root)
                continue;

            //
            // initial assignment of semi-dominator and y
            //
            int pv =parent[w];

            //
            // step 2
            //
            int min =pv;
            // A predecessor numbered no higher than w is itself a candidate; otherwise the label
            // of the linked ancestor with the lowest value is. The lowest dfs number wins,
            // starting from the tree parent.
            for (IntEnumeration u =pre.elements(w, prelist);u.hasMoreElements();)
            {
                int u1 =u.nextInt();
                int s;

                if (dfnum[u1] <= dfnum[w])
                    s =u1;
                else
                {
                    s =ancestorWithLowestSemi(u1, parent, linked, dfnum, label, ancestor);
                    s =label[s];
                }
                if (dfnum[s] < dfnum[min])
                    min =s;
            }
            //
            // step 3
            //

            label[w] =min;

            // w waits in its semidominator's bucket until that bucket is drained.
            bucket.set(min, w);

            //
            // step 4
            //
            link(pv, w, linked, ancestor);
            //
            // step 5, calculate the actual immediate dominators
            //
            for (IntEnumeration bucketList =bucket.elements(pv, e);bucketList.hasMoreElements();)
            {
                // find closest ancestor with given semidominator
                int d =bucketList.nextInt();
                // If the best vertex on the path shares d's semidominator, the parent is d's
                // immediate dominator; otherwise the answer is deferred by storing v1 with the top
                // bit set, so 7 is stored as 0x80000007, a negative value.
                int v1 =ancestorWithLowestSemi(d, parent, linked, dfnum, label, ancestor);
                if (label[v1] == label[d])
                    idom[d] =pv;
                else
                    idom[d] =v1 | 0x80000000;
            }
            // Bucket entries are drained once, then cleared.
            bucket.clearAll(pv);
        }
        //
        // resolve the deferred immediate dominators
        //
        log("finished idom calculation");

        // Runs in increasing dfs number, so idom[n] has already been resolved when a deferred
        // entry reads it.
        for (int i =0;i < size;++i)
        {
            int v =vertex[i];
            if (v == -1 || v == root)
                continue;

            if (idom[v] < 0)
            {
                // Strips the flag bit to recover the vertex whose immediate dominator is shared.
                int n =idom[v] & 0x7fffffff;
                Assert(idom[v] != -1);
                idom[v] =idom[n];
            }
        }
        log("end calculateImmediateDominators");
    }

    public int id(int idx)
    {
        return vertexIds.get(idx);
    }


    //
    // uses a brute-force approach that will compute the dominators
    // of all vertices in the tree.It returns a list of the
    // dominators of the vertex in question
    //
    public BitSetArray getDominators(int root, int vertex)
    {
        // Iterative dataflow version: recomputes dominator sets until none change, and needs
        // recordParents because it intersects over the parents rows.
        complete();
        //
        // find all vertices reachable from root in reverse post-order
        //
        int fromIdx =idToIndex(root);
        Assert(fromIdx >= 0);
        BitSet reachable =new BitSet();
        // reachable serves as the grey set, so afterwards it marks every index entered from root.
        IntegerArray reversePostOrder = (IntegerArray)dfs(new Visitor() {
            IntegerArray reversePostOrder =new IntegerArray();

            public void exitNode(int idx) {
                reversePostOrder.add(idx); }

            public Object result()
            {
                return reversePostOrder;
            }
        }, fromIdx, reachable);
        //
        // D(root) <- {root}, the last slot is used as an accumulator
        //
        int domsz =size + 1;

        BitSetArray	dom =new BitSetArray(domsz, "getDoms");

        //
        // workset = all reachable vertices except for root
        //
        dom.set(fromIdx, fromIdx);
        BitSet workset =new BitSet();
        for (int i =0;i < size;++i)
        {
            if (i == fromIdx)
                continue;
            workset.set(i);
            dom.setAll(i, size);
        }
        boolean change;
        int loop =0,
        changed =0;

        do
        {
            change =false;
            changed =0;
            // Each pass runs from the highest index down and skips root and unreached slots.
            for (int i =size - 1;i >= 0;--i)
            {
                if (i == fromIdx || !reachable.get(i))
                    continue;

                //
                // Dom(i) <- {Dom(j),j element of predecessors(i)}
                //
                boolean pred =false;

                // A slot is recomputed only if some parent changed in the last pass; on the first
                // pass every reachable slot is recomputed.
                for (IntEnumeration p =parents.elements(i);p.hasMoreElements() && !pred;)
                {
                    int pp =p.nextInt();
                    if (workset.get(pp))
                        pred =true;
                }
                if (loop == 0 || pred)
                {
                    boolean first =true;

                    //
                    // clear the accumulator
                    //
                    dom.clearAll(domsz - 1);
                    // Intersects the parents' sets in the scratch row, then adds i itself.
                    // Example: parents a with {r,a} and b with {r,b} give {r}, and then {r,i}.
                    for (IntEnumeration p =parents.elements(i);p.hasMoreElements();)
                    {
                        int pp =p.nextInt();
                        if (first)
                        {
                            dom.copy(pp, domsz - 1);
                            first =false;
                        }
                        else
                            dom.and(domsz - 1, pp);
                    }
                    dom.set(domsz - 1, i);
                    //
                    // if Dom(i) != oldDom, add node's successors to the workList
                    //
                    if (!dom.equals(i, domsz - 1))
                    {
                        dom.copy(domsz - 1, i);
                        workset.set(i);
                        change =true;
                        ++changed;
                    }
                    else
                        workset.clear(i);
                }
            }
            ++loop;
        }
        while (change);

        BitSetArray results =new BitSetArray("idoms");
        // Returns the vertex's set minus itself, as slot indexes.
        int vi =idToIndex(vertex);
        for (IntEnumeration e =dom.elements(vi);e.hasMoreElements();)
        {
            int idx =e.nextInt();
            if (idx == vi)
                continue;
            results.set(idx);
        }
        return results;
    }

    public int[] getReferences(int vertex)
    {
        complete();
        int vi =idToIndex(vertex);
        Assert(vi >= 0);
        // The array is sized from the row's bit count and then filled with child ids.
        int[] result =new int[edges.numberOfElements(vi)];
        int ti =0;
        for (IntEnumeration e =edges.elements(vi);e.hasMoreElements();)
        {
            int idx =e.nextInt();
            result[ti++] =vertexIds.get(idx);
        }
        return result;
    }

    void freeze(Object object, String key)
    {
        log("freeze " + key);
        try
        {
            // Serializes the object to a new temporary file and remembers the file under key; a
            // second freeze with the same key replaces the mapping. Any failure is rethrown as an
            // Error.
            File tmpFileName =File.createTempFile("tmp", ".freeze");
            FileOutputStream fos =new FileOutputStream(tmpFileName);
            ObjectOutputStream oos =new ObjectOutputStream(fos);

            oos.writeObject(object);
            oos.close();
            frozenObjects.put(key, tmpFileName);
            log("freeze " + key + " complete");
            return;
        }
        catch (Exception e)
        {
            throw new Error("Error freezing object: " + e);
        }
    }

    Object unfreeze(String key)
    {
        log("unfreeze " + key);
        try
        {
            // An unknown key gives a null File, which makes FileInputStream throw and ends as an
            // Error. A successful read removes the key and deletes the file, so each frozen object
            // can be read back once.
            File tmpFileName =(File)frozenObjects.get(key);
            FileInputStream fis =new FileInputStream(tmpFileName);
            ObjectInputStream ois =new ObjectInputStream(fis);

            Object result =ois.readObject();
            ois.close();
            frozenObjects.remove(key);
            tmpFileName.delete();
            log("unfreeze " + key + " complete");
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Error unfreezing object: " + e);
        }
    }

    /**
     * Takes slot indexes directly and does no id lookup.
     */
    void addEdgeByIndex(int parentIdx, int idx)
    {
        edges.set(parentIdx, idx);
        if (recordParents)
            parents.set(idx, parentIdx);
    }

    public void addEdge(int vp, int v)
    {
        // Unknown ids get new slots here, and setting a bit twice has no effect, so duplicate
        // edges are ignored.
        int pIdx =idToIndex(vp);
        int vIdx =idToIndex(v);

        edges.set(pIdx, vIdx);
        if (recordParents)
            parents.set(vIdx, pIdx);
    }

    void flushCache()
    {
    	// Appends every cached id and index pair, then sorts vertexIds by id with vertexIndexes
    	// reordered alongside, so later lookups before complete() find them there.
    	if (indexCache == null)
    		return;
        IntEnumeration e =indexCache.getKeys();
        while (e.hasMoreElements())
        {
            int vId =e.nextInt();
            int idx =indexCache.get(vId);
            vertexIndexes.add(idx);
            vertexIds.add(vId);
        }
        vertexIds.sort(vertexIndexes);
        indexCache =null;
    }

    //
    // called when the graph is fully constructed.This does
    // things like sort the vertex ids, and close various arrays.
    // until this is called, the graph won't be very reliable
    //
    public void complete()
    {
        if (complete)
            return;
        // Flushing first brings cached slots into vertexIds before it is reordered.
        flushCache();
        // Sorting by index with vertexIds reordered alongside leaves vertexIds.get(i) as the id at
        // slot i, which every later method relies on.
        vertexIndexes.sort(vertexIds);
        vertexIndexes =null;
        if (isValid != null)
        {
            // Reused for every row scanned below, and index 0 is not checked.
            IntEnumeration e =edges.elements(0);
            for (int i =1;i < size;++i)
            {
                if (isValid.get(i))
                    continue;
                if (!verbose())
                	continue;
                System.out.println("warning: found invalid ref 0x" + hex(vertexIds.get(i))
                +" at index " + i);
                // Scans every row for references to the index, once per index that addVertex never
                // named and only when verbose.
                for (int r =0;r < size;++r)
                {
                    IntEnumeration refs =edges.elements(r, e);
                    while (refs.hasMoreElements())
                    {
                        if (refs.nextInt() == i)
                            System.out.println("    referenced from 0x" + hex(vertexIds.get(r)));
                    }
                }
            }
        }

        edges.close();
        if (recordParents)
            parents.close();
        complete =true;
    }

    /**
     * New slots get an edge row, a parent row when parents are recorded, and size 1.
     */
    void createSlot()
    {
        edges.addSlot();
        if (recordParents)
            parents.addSlot();
        vertexSizes.add(1);
    }

    /**
     * Before complete() this allocates slots for unseen ids; afterwards it only looks ids up.
     */
    public int idToIndex(int vertexId)
    {
        if (complete)
        {
            // The sorted copy and its index pairing are built on first use after complete().
            if (orderedVertexIds == null)
            {
                orderedVertexIds =new IntegerArray();
                vertexIndexes =new IntegerArray();
                for (int i =0;i < vertexIds.size();++i)
                {
                    orderedVertexIds.add(vertexIds.get(i));
                    vertexIndexes.add(i);
                }
                orderedVertexIds.sort(vertexIndexes);

            }
            int idx =orderedVertexIds.indexOf(vertexId);
            if (idx == -1)
                System.out.println("warning! could not find id " + hex(vertexId));
            return vertexIndexes.get(idx);
        }
        // Checks flushed ids first, then the cache, and otherwise creates a slot. The new index is
        // the flushed count plus the cached count, so 3 flushed and 2 cached give index 5, keeping
        // indexes dense in creation order.
        int idx =vertexIds.indexOf(vertexId);
        if (idx == -1)
        {
            if (indexCache == null)
                indexCache =new IntegerMap();
            int cachedIndex =indexCache.get(vertexId);
            if (cachedIndex != -1)
                return cachedIndex;
            createSlot();
            int index =vertexIds.size() + indexCache.size();
            indexCache.put(vertexId, index);
            // Merging at 500000 entries keeps the map from growing without bound.
            if (indexCache.size() == 500000)
            	flushCache();
            ++size;
            return index;
        }
        return vertexIndexes.get(idx);
    }

    //
    // setRecordParents - if set, then the parent reference will
    // be set automatically from the child's reference
    //
    public void setRecordParents(boolean enable)
    {
        // Parents are recorded only for edges added while this is set.
        recordParents =enable;
        if (parents == null)
            parents =new BitSetArray("parents");
    }

    public int[] getParents(int vertexId)
    {
        Assert(recordParents);
        complete();
        int vi =idToIndex(vertexId);
        int[] result =new int[parents.numberOfElements(vi)];
        int ti =0;
        for (IntEnumeration e =parents.elements(vi);e.hasMoreElements();)
        {
            int idx =e.nextInt();
            result[ti++] =vertexIds.get(idx);
        }

        return result;
    }

    //
    // remove all vertices that have no parents
    //
    public int pruneLeaves()
    {
        Assert(recordParents);
        complete();
        int count =0;
        for (int i =0;i < size;++i)
        {
        	if (parents.numberOfElements(i) == 0)
            {
                for (IntEnumeration e =parents.elements(i);e.hasMoreElements();)
                    e.nextInt();
                parents.clearAll(i);
                vertexIds.put(i ,-1);
                ++count;
            }
        }
        return count;
    }

    void setValid(int idx)
    {
        // Created on first use, so complete() skips its check when addVertex was never called.
        if (isValid == null)
            isValid =new BitSet();
        isValid.set(idx);
    }

    public void addToVertex(int vertex, int size)
    {
        int idx =idToIndex(vertex);
        // Adds to the current size, so a new slot starts from 1; for example, adding 4 gives 5.
        vertexSizes.put(idx, vertexSizes.get(idx) + size);
    }

    public void addVertex(int vertexId, int size)
    {
        int idx =idToIndex(vertexId);
        // With sizeMatters off the size stays at its current value, 1 for a new slot; the vertex
        // is still marked valid.
        if (sizeMatters)
            vertexSizes.put(idx, size);
        setValid(idx);
    }

    public void addVertex(int vertexId, int[] refs, int size)
    {
        int idx =idToIndex(vertexId);
        if (sizeMatters)
            vertexSizes.put(idx, size);
        for (int i =0;i < refs.length;++i)
        {
            // Zero is rejected as a reference id; every other reference gets a slot and an edge.
            Assert(refs[i] != 0);
            int ridx =idToIndex(refs[i]);
            edges.set(idx, ridx);
            if (recordParents)
                parents.set(ridx, idx);
        }
        setValid(idx);
    }

    public void deleteTree(int vertexId)
    {
        // Deleted vertices are skipped by every later search. dfs asserts complete. vertexId is an
        // index, as ReachabilityGraph.print passes it.
        dfs(new Visitor() {
            public void exitNode(int v) {
                deleted.set(v); }
        }, vertexId);
    }

    //
    // depth first search.Visits each vertex in the vector
    // and returns a final accumulated value.
    //
    Object dfs(Visitor visitor)
    {
        // One grey set spans all starting points, so each index is entered at most once across the
        // whole sweep.
        BitSet grey =new BitSet();
        Stack en =new Stack();
        IntegerStack stack =new IntegerStack();

        visitor.init();
        // Every index is tried as a root, and Stepper.reset skips those already grey or deleted.
        for (int i =0;i < size;++i)
            dfs(visitor, en, stack, grey, i);
        return visitor.result();
    }

    public Object dfs(Visitor visitor, int vertexId)
    {
    	// A fresh grey set, so the search covers everything reachable from vertexId.
    	return dfs(visitor, vertexId, new BitSet());
    }

    /**
     * A caller can fill grey beforehand to keep those indexes out of the search.
     */
    Object dfs(Visitor visitor, int vertexId, BitSet grey)
    {
        Stack en =new Stack();
        IntegerStack stack =new IntegerStack();

        visitor.init();
        return dfs(visitor, en, stack, grey, vertexId);
    }

	/**
	 * Replaces recursion with a stack of vertex indexes and a parallel stack of child
	 * enumerations; finished plain enumerations are pooled for reuse.
	 */
	class Stepper {
		Visitor visitor;
		Stack enums;
		IntegerStack stack;
		BitSet grey;
		int initialNode;
		Stack reuseEnums;

		Stepper(Visitor visitor, Stack e, IntegerStack s, BitSet grey, int initialNode)
		{
			reset(visitor, e, s, grey, initialNode);
		}

		void reset(Visitor visitor, Stack e, IntegerStack s, BitSet grey, int initialNode)
		{
			this.visitor =visitor;
			enums =e;
			stack =s;
			this.grey =grey;
			this.initialNode =initialNode;
			reuseEnums =new Stack();
			// An already grey or deleted start leaves the stack empty, so the search returns at
			// once.
			if (!grey.get(initialNode) && !deleted.get(initialNode))
				enterNode(initialNode);
		}

		void enterNode(int vertexId)
		{
			IntEnumeration elements =elements(visitor, vertexId,
                reuseEnums.empty() ? null : (IntEnumeration)reuseEnums.pop());

			// Depth is read before the push, so it counts the vertices already on the path.
			visitor.enterNode(vertexId, stack.depth());
			stack.push(vertexId);
			enums.push(elements);
			// Marking grey on entry ensures a vertex is entered at most once per search.
			grey.set(vertexId);
		}

		void exitNode()
		{
			visitor.exitNode(currentNode());
			stack.pop();
			IntEnumeration e =(IntEnumeration)enums.pop();
			// Only plain row enumerations go back to the pool, because elements() builds sorted
			// ones fresh.
			if (!(e instanceof SortedIntEnumeration))
				reuseEnums.push(e);
		}

		boolean hasMoreElements()
		{
			return !stack.empty();
		}

		int currentNode()
		{
			return stack.peek();
		}

		String id() {
			return hex(vertexIds.get(currentNode()));
		}

		IntEnumeration children()
		{
			return (IntEnumeration)enums.peek();
		}

		boolean childAlreadyVisited(int vertexId)
		{
			// Deleted children count as visited without any visitor callback.
			if (deleted.get(vertexId))
				return true;
			// The visitor is told about the edge and whether the child is new before the grey test
			// decides whether to descend.
			visitor.visitChild(currentNode(), vertexId, !grey.get(vertexId), stack.depth());
			return (!grey.get(vertexId)) ? false : true;
		}

	}

    Object dfs(final Visitor visitor, Stack enums, final IntegerStack mystack, final BitSet grey, int vertexId)
    {
		IntEnumeration children =null;

        Assert(complete);

        //
        // initialize
        //
		if (stepper == null)
			stepper =new Stepper(visitor, enums, mystack, grey, vertexId);
		else
			stepper.reset(visitor, enums, mystack, grey, vertexId);

		// used for tracking edges that go down
        int dfsCounter =1;
        int[] dfNum =null;
        BitSet finished =null;
        // Down-edge tracking allocates per-search dfs numbers and a finished set only when the
        // visitor asks for it.
        boolean trackDown =visitor.ignoreDownEdges();
        if (trackDown)
        {
            dfNum =new int[size];
            finished =new BitSet();
        }
        //
        // dfs
        //
        while (stepper.hasMoreElements())
        {
        	boolean step =true;
            children =stepper.children();
            if (children != null)
            {
                int currentId =stepper.currentNode();
                // When the visitor stops here or the children are exhausted, the iterator is reset
                // and every non-deleted child is reported at exit. The flag is true only when
                // tracking, the child is already finished and it has a higher dfs number than the
                // current vertex.
                if (!visitor.continueSearch(currentId, mystack.depth()) || !children.hasMoreElements())
                {
                    //
                    // reset iterator and visit all children
                    //
                    children.reset();
                    while (children.hasMoreElements())
                    {
                        int id = children.nextInt();
                        if (deleted.get(id))
                            continue;
                        visitor.visitChildAtExit(currentId, id, trackDown && finished.get(id) && dfNum[id] > dfNum[currentId]);
                        if (trackDown)
                            finished.set(id);
                    }
                }
                else
                {
                	// Descending leaves the current vertex on the stack, so it is not exited in
                	// this round.
                	step =false;
                	int vid =children.nextInt();
                    if (stepper.childAlreadyVisited(vid))
                    	continue;
                    stepper.enterNode(vid);
                    if (trackDown)
                        dfNum[vid] =dfsCounter++;
                }
            }
            if (step)
            	stepper.exitNode();
        }
        return visitor.result();
    }

    boolean dfsCompare(CompareVisitor visitor, int rootId1, int rootId2)
    {
        // Both searches share one grey set, so a vertex entered by either side counts as visited
        // for the other.
        BitSet grey =new BitSet();
        int root1 =idToIndex(rootId1);
        int root2 =idToIndex(rootId2);

        Stepper one =new Stepper(visitor, new Stack(), new IntegerStack(), grey, root1);
        Stepper two =new Stepper(visitor, new Stack(), new IntegerStack(), grey, root2);

        visitor.init();
        while (one.hasMoreElements() || two.hasMoreElements())
        {
            // One side finishing before the other means the two shapes differ.
            if (!one.hasMoreElements() || !two.hasMoreElements())
            	return false;
            boolean step =true;
            IntEnumeration children1 =one.children();
            IntEnumeration children2 =two.children();
            if (children1 != null || children2 != null)
            {
            	// Returns false on the first mismatch: differing child presence, visited status or
            	// a failed compare on the newly entered pair.
            	if (children1 == null || children2 == null || children1.hasMoreElements() != children2.hasMoreElements())
                	return false;

                if (visitor.continueSearch(one.currentNode(), two.currentNode()) && children1.hasMoreElements())
                {
	                int id1 =children1.nextInt();
	                int id2 =children2.nextInt();

	                boolean alreadyVisited =one.childAlreadyVisited(id1);
	                if (alreadyVisited != two.childAlreadyVisited(id2))
	                	return false;
	                if (alreadyVisited)
	                	continue;
	                one.enterNode(id1);
	                two.enterNode(id2);
	                if (!visitor.compare(one.currentNode(), two.currentNode()))
	                	return false;
	                step =false;
                }
            }
            // Both sides exit together, keeping their stacks the same depth.
            if (step)
            {
            	one.exitNode();
            	two.exitNode();
            }
        }
        return true;
    }

	BitSetArray edges() {
		return edges;
	}

	IntEnumeration elements(Visitor visitor, int vertexId, IntEnumeration reuseEnum) {
		// Reuses a pooled enumeration when one is offered.
		IntEnumeration result =(reuseEnum == null) ? edges().elements(vertexId) : edges().elements(vertexId, reuseEnum);
		// When the visitor asks, children are reordered by the visitor's count for each child.
		if (visitor.sort())
		{
			SortedIntEnumeration resultSorted =new SortedIntEnumeration();
			while (result.hasMoreElements())
			{
				int n =result.nextInt();
				resultSorted.add(n, visitor.getCount(n));
			}
			resultSorted.sort();
			result =resultSorted;
		}
		return result;
	}

    void random(int seed, int vertexCount, int edgeCount)
    {
        // Vertices 1 to vertexCount get size 1. Self loops are redrawn, but a duplicate edge still
        // counts, so the graph can have fewer than edgeCount distinct edges. The same seed gives
        // the same graph.
        Random r =new Random(seed);
        //
        // add vertices
        //
        for (int i =1;i <= vertexCount;++i)
        {
            addVertex(i, 1);
        }
        int count =0;

        while (count < edgeCount)
        {
            int v1 =r.nextInt(vertexCount) + 1;
            int v2 =r.nextInt(vertexCount) + 1;
            if (v1 == v2)
                continue;
            addEdge(v1, v2);
            ++count;
        }
        complete();
    }

    public Vertex getVertex(int vertexId)
    {
        // The Vertex holds the slot index, not the id.
        return new Vertex(this, idToIndex(vertexId));
    }

    public String toString()
    {
    	ByteArrayOutputStream baos =new ByteArrayOutputStream();
        PrintStream ps =new PrintStream(baos);

        // Sizes are listed first when exact or sizeMatters is set; the edges then follow in
        // Graphviz digraph form.
        if (exact || sizeMatters)
        {
            ps.println("vertex sizes:");
            for (int i =0;i < size;++i)
                ps.println(i + ": " + vertexSizes.get(i));
        }
        ps.println("digraph G {");
        ps.println("    size = \"5,5\";");
        for (int i =0;i < size;++i)
        {
            IntEnumeration e =edges.elements(i);

            while (e.hasMoreElements())
            {
                int v =e.nextInt();
                // Edges are printed as slot indexes, not ids.
                ps.println("    " + i + " -> " + v);
            }
        }
        ps.println("}");
        ps.flush();
        return baos.toString();
    }
}
