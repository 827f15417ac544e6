//////////////////////////////////////////////////////////////////////////// Result////////////////////////////////////////////////////////////////////
////////////////////////////////// Result ///////////////////////////////// Result //////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

class ComputerResult
{

private static final String SOURCE_NAME = "Player.nrx";


private int value;
private int count;
private int exactHits;
private int lowerCutoffs;
private int upperCutoffs;
private int nearMisses;
private int hashingCollisions;
private int hashingErrors;
private int replacements;
private int repetitionCount;
private int transpositionEntries;
private int entries;

private int maxDepth;

private Move move;

/**
 * Immutable record of one search: score, chosen move, depth and counters. Nothing changes after
 * construction because there are no setters. Most parameters are ints passed by position, so
 * callers must keep this order exactly: two swapped counters would still compile and silently
 * misreport. maxDepth comes before the move in the parameter list, although the fields are
 * assigned in a different order.
 */
public ComputerResult(int newValue, int count, int exactHits, int lowerCutoffs, int upperCutoffs, int nearMisses, int hashingCollisions, int hashingErrors, int replacements, int repetitionCount, int transpositionEntries, int entries, int maxDepth, Move step)
{
value = newValue;
this.count = count;
this.exactHits = exactHits;
this.lowerCutoffs = lowerCutoffs;
this.upperCutoffs = upperCutoffs;
this.nearMisses = nearMisses;
this.hashingCollisions = hashingCollisions;
this.hashingErrors = hashingErrors;
this.replacements = replacements;
this.repetitionCount = repetitionCount;
this.transpositionEntries = transpositionEntries;
this.entries = entries;

move = step;
this.maxDepth = maxDepth;
}


////////////////////////////////////////////////////////////////////////////////////
// getValue ///////// getValue /////// getMove /////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////

public int getValue()
{
int actual = 0;
actual = value;
return actual;
}


/**
 * Returns whatever move was passed in, including null.
 */
public Move getMove()
{
Move actual = null;
actual = move;
return (Move)actual;
}


////////////////////////////////////////////////////////////////////////////////////
// getCount ///////// getCount /////////////////// getExactScores /////////////////
////////////////////////////////////////////////////////////////////////////////////

public int getCount()
{
int actual = 0;
actual = count;
return actual;
}


/**
 * Reads the exactHits field; Computer copies it into its own exactScores.
 */
public int getExactScores()
{
int actual = 0;
actual = exactHits;
return actual;
}


////////////////////////////////////////////////////////////////////////////////////
// getLowerCutoffs ////// getLowerCutoffs ///////// getUpperCutoffs ///////////////
////////////////////////////////////////////////////////////////////////////////////

public int getLowerCutoffs()
{
int actual = 0;
actual = lowerCutoffs;
return actual;
}


public int getUpperCutoffs()
{
int actual = 0;
actual = upperCutoffs;
return actual;
}


////////////////////////////////////////////////////////////////////////////////////
// getNearMisses ///// getNearMisses ///////// getHashingCollisions ///////////////
////////////////////////////////////////////////////////////////////////////////////

public int getNearMisses()
{
int actual = 0;
actual = nearMisses;
return actual;
}


public int getHashingCollisions()
{
int actual = 0;
actual = hashingCollisions;
return actual;
}


////////////////////////////////////////////////////////////////////////////////////
// getHashingErrors ////// getHashingErrors ///////////// getReplacements ////////
////////////////////////////////////////////////////////////////////////////////////

public int getHashingErrors()
{
int actual = 0;
actual = hashingErrors;
return actual;
}


public int getReplacements()
{
int actual = 0;
actual = replacements;
return actual;
}


////////////////////////////////////////////////////////////////////////////////////
// getRepetitionCount ///// getRepetitionCount ////getTranspositionTableEntries ////
////////////////////////////////////////////////////////////////////////////////////

public int getRepetitionCount()
{
int actual = 0;
actual = repetitionCount;
return actual;
}


public int getTranspositionEntries()
{
int actual = 0;
actual = transpositionEntries;
return actual;
}


/**
 * Reads the entries field, reported separately from transpositionEntries.
 */
public int getTotalEntries()
{
int actual = 0;
actual = entries;
return actual;
}


public int getMaximumDepth()
{
int actual = 0;
actual = maxDepth;
return actual;
}



} // Result
