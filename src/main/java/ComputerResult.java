//////////////////////////////////////////////////////////////////////////// Result////////////////////////////////////////////////////////////////////
////////////////////////////////// Result ///////////////////////////////// Result //////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

class ComputerResult
{



/**
 * Every field is private and assigned only in the constructor, and no method changes them, so an
 * instance is a fixed snapshot of the values passed in.
 */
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

/**
 * Stored as passed; getMove returns this same reference.
 */
private Move move;

public ComputerResult(int newValue, int count, int exactHits, int lowerCutoffs, int upperCutoffs, int nearMisses, int hashingCollisions, int hashingErrors, int replacements, int repetitionCount, int transpositionEntries, int entries, int maxDepth, Move step)
{
// The thirteen int parameters are positional and share one type, so callers must keep their exact
// order. Swapping two, such as entries and maxDepth, still compiles but silently misreports both
// counters.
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
// Returns the first constructor argument unchanged.
return value;
}


public Move getMove()
{
return move;
}


////////////////////////////////////////////////////////////////////////////////////
// getCount ///////// getCount /////////////////// getExactScores /////////////////
////////////////////////////////////////////////////////////////////////////////////

public int getCount()
{
return count;
}


public int getExactScores()
{
// Backed by the field exactHits; Computer copies it into its own exactScores field.
return exactHits;
}


////////////////////////////////////////////////////////////////////////////////////
// getLowerCutoffs ////// getLowerCutoffs ///////// getUpperCutoffs ///////////////
////////////////////////////////////////////////////////////////////////////////////

public int getLowerCutoffs()
{
return lowerCutoffs;
}


public int getUpperCutoffs()
{
return upperCutoffs;
}


////////////////////////////////////////////////////////////////////////////////////
// getNearMisses ///// getNearMisses ///////// getHashingCollisions ///////////////
////////////////////////////////////////////////////////////////////////////////////

public int getNearMisses()
{
return nearMisses;
}


public int getHashingCollisions()
{
return hashingCollisions;
}


////////////////////////////////////////////////////////////////////////////////////
// getHashingErrors ////// getHashingErrors ///////////// getReplacements ////////
////////////////////////////////////////////////////////////////////////////////////

public int getHashingErrors()
{
return hashingErrors;
}


public int getReplacements()
{
return replacements;
}


////////////////////////////////////////////////////////////////////////////////////
// getRepetitionCount ///// getRepetitionCount ////getTranspositionTableEntries ////
////////////////////////////////////////////////////////////////////////////////////

public int getRepetitionCount()
{
return repetitionCount;
}


public int getTranspositionEntries()
{
return transpositionEntries;
}


public int getTotalEntries()
{
// Backed by the field entries; the getter name differs from the field name.
return entries;
}


public int getMaximumDepth()
{
// Passed as the second-to-last constructor argument, just before the move.
return maxDepth;
}



} // Result
