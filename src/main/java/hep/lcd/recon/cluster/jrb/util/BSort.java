package hep.lcd.recon.cluster.jrb.util;

/**
 * A binary sort tree.
 */


public final class
BSort
{
    /**
     * Null when empty; a completed descending retrieval unlinks every node and sets it back to
     * null.
     */
    BNode root;

    /***********************************************/
    private final class
    BNode
    {
        Orderable contents;
        BNode parent;
        BNode lessBranch;
        BNode moreBranch;

        void 
        addLessChild( BNode descendant )
        {
            descendant.parent= this;
            lessBranch= descendant;
        }

        boolean 
        hasLessChild()
        {
            if( lessBranch==null )
                return false;
            else
                return true;
        }

        void 
        addMoreChild( BNode descendant )
        {
            descendant.parent= this;
            moreBranch= descendant;
        }

        boolean 
        hasMoreChild()
        {
            if( moreBranch==null )
                return false;
            else
                return true;
        }

        BNode()
        {
            contents=null;
            parent=null;
            lessBranch=null;
            moreBranch=null;
        }

        BNode( final Orderable myContents )
        {
            contents= null;
            parent= null;
            lessBranch= null;
            moreBranch= null;
            contents= myContents;
        }
                
        /**
         * Exhausts the current BNode's "more"branch, so long as that
         * branch exists. The "end" of the branch is handled by subsequent
         * operations on the tree.
         * @param f A WriteSequence to receive the results of all traversal.
         * @return The BNode where the removal stopped: one that has a
         * "less" branch, or this BNode itself.
         * 
         */
        BNode
        exhaustMoreBranch( final WriteSequence f )
        {
            BNode carNode= this;

            if( carNode.moreBranch==null )
                return this;

            while( carNode.moreBranch!=null )
                carNode= carNode.moreBranch; // climb "more" to peak

            // Emits the peak values largest first, unlinking each node on the way back down. Stops
            // at a node with a less branch, or at this node. Either way the returned node's more
            // branch is now null.
            while( carNode.lessBranch==null && carNode!=this )
            {
                // this part removes the current node from the tree.
                // this works only because it is only called by the 
                // highest BNode in the call stack.
                final BNode X= carNode.parent;
                f.add( carNode.contents );
                X.moreBranch= null;
                carNode.contents= null;
                carNode.parent= null;
                carNode= X;
            }
            return carNode;
        }

        /**
         * Operates on one tip of the tree, given that tip is already
         * fully traversed.
         * @param ws A WriteSequence that will store the results of the traversal.
         * This is used because of the requirement that we must return the next
         * node to work on!
         */
        BNode
        handle( final WriteSequence ws ) // returns next node to deal with
        {
            if( contents==null ) // return if no tree
                return null;
            
            BNode carNode= this;

            // exhaustMoreBranch hands over a node with no more branch. A node that still has one
            // is returned so the next pass can climb it.
            while( carNode.moreBranch==null )
            {
                        ws.add( carNode.contents ); // add the contents
                        carNode.contents= null; // safety precaution
                        if( carNode.parent==null )
                        {
                            // The root has no greater nodes left, so its less subtree becomes the
                            // new root.
                            root= root.lessBranch;
                            if( root==null )
                            {
                                carNode= null;
                                break;
                            }
                            else
                            {
                                carNode= root;
                                carNode.parent= null;
                                continue;
                            }
                        }
                        else
                        if( carNode.lessBranch!=null )
                        {
                            // A node with only a less child is spliced out. That subtree lies
                            // between the parent and this node in order, so it takes this node's
                            // place as the parent's more branch.
                            final BNode Y= carNode.lessBranch;
                            Y.parent= carNode.parent;
                            carNode.parent.moreBranch= Y;
                            carNode.lessBranch= null;
                            carNode.parent= null;
                            carNode= Y;
                            continue;
                        }
                        else
                        {
                            // A leaf is dropped, and its parent, now without a more branch, comes
                            // next in descending order.
                            final BNode Y= carNode.parent;
                            Y.moreBranch= null;
                            carNode.parent= null;
                            carNode= Y;
                            break;
                        }
            }
            return carNode;
        } // handle()
    } // BNode()

    /***********************************************/
    /***********************************************/
    private final class
    WriteSequence
    {
        Orderable[] m_arr;
        int m_ix;

        void reset() { m_ix=0; }

        WriteSequence()
        {
            m_arr= null;
            m_ix= 0;
        }
        
        WriteSequence( final Orderable[] arr)
        {
            m_arr= null;
            m_ix= 0;
            m_arr= arr;
        }

        WriteSequence( final Orderable[] arr, int ix)
        {
            m_arr= null;
            m_ix= 0;
            m_arr= arr;
            m_ix= ix;
        }

        /**
            This function adds an orderly object to the WriteSequence.
            Use {@link  WriteSequence#spaceLeft() } before calling this.
        */
        void
        add( final Orderable m ) throws IndexOutOfBoundsException
        {
            // Overflow throws rather than growing the array. sort fails this way when outarr is
            // shorter than inarr, leaving the remaining nodes in the tree.
            if ( m_ix==m_arr.length )
                throw new IndexOutOfBoundsException( "from WriteSequence" );
            else
            {
                m_arr[m_ix]= m;
                ++m_ix;
            }
        }

        boolean
        spaceLeft()
        {
            if( m_ix>=m_arr.length )
                return false;
            else
                return true;
        }

        int
        length()
        {
            return m_arr.length;
        }

    }

    /***********************************************/

    public
    BSort()
    {
        root= null;
    }

    /**
        Insert an orderable into the sort.
    */
    public void
    insert( final Orderable m )
    {
        BNode carNode= root;
        if( root==null )
        {
            root= new BNode(m);
            return;
        }
        while( true )
        {
            // An element that is not greaterThan a node goes to its less branch, so ties come out
            // after the elements inserted before them.
            if( m.greaterThan( carNode.contents ) )
            {
                if( carNode.moreBranch==null )
                {
                    carNode.addMoreChild( new BNode(m) );
                    break;
                }
                else
                {
                    carNode= carNode.moreBranch;
                }
            }
            else
            {
                if( carNode.lessBranch==null )
                {
                    carNode.addLessChild( new BNode(m) );
                    break;
                }
                else
                {
                    carNode= carNode.lessBranch;
                }
            }
        }
    }

    /**
        Sort an array of Orderables. The array will be overwritten ("in-place" sort)
    */
    public void
    sort( Orderable[] arr )
    {
        // Passing one array as both works because every element is inserted before any slot is
        // written.
        sort( arr, arr );
    }

    /**
        @param inarr The input, 'unsorted' array of Orderables.
        @param outarr The output, 'sorted' array of Orderables.
        @see BSort#sort( Orderable[] )
    */
    public void
    sort( final Orderable[] inarr, final Orderable[] outarr )
    {
        WriteSequence ws= new WriteSequence(outarr);
        for( int f=0; f<inarr.length; ++f )
            insert(inarr[f]);
        // Inserting 3,1,4,1,5 puts 1 and 4 under 3, the second 1 under the first, and 5 under 4.
        // Retrieval then writes 5,4,3,1,1.
        retrieveAllDesc(ws);
    }
        
    /**
        Retrieve all Orderables from the sort tree in descending order,
        starting from the node with the greatest Orderables.
    */
    public void
    retrieveAllDesc( final WriteSequence ws )
    {
        // The loop ends when handle returns null after the last root is removed; an empty tree
        // skips it.
        for( BNode carNode= root; carNode!=null; carNode=carNode.exhaustMoreBranch(ws).handle(ws) )
            ;                                        
    }

}
