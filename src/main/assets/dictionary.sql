-- The prebuilt dictionary that PrebuiltDbHelper copies from assets and WordDao reads.
-- Built with: sqlite3 dictionary.db < dictionary.sql
-- langId 0 = en, 1 = de. A category name is the name of a string resource (an empty one means "general").
-- Translation rows of a word are listed in the order they are shown (t.id). "aardvark" has none.
PRAGMA user_version = 3;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '');
CREATE TABLE word (id INTEGER PRIMARY KEY, name TEXT NOT NULL, langId INTEGER NOT NULL, transcription TEXT NOT NULL DEFAULT '');
CREATE TABLE translation (id INTEGER PRIMARY KEY, idWord INTEGER NOT NULL, idTranslation INTEGER NOT NULL, idCategory INTEGER NOT NULL);
CREATE INDEX word_name ON word (name, langId);
CREATE INDEX translation_word ON translation (idWord);

INSERT INTO category VALUES (1, 'general'), (2, 'noun'), (3, 'verb'), (4, 'adjective');

INSERT INTO word VALUES
(1, 'house', 0, '/haʊs/'), (2, 'cat', 0, '/kæt/'), (3, 'dog', 0, '/dɒɡ/'), (4, 'book', 0, '/bʊk/'),
(5, 'water', 0, '/ˈwɔːtə/'), (6, 'tree', 0, '/triː/'), (7, 'car', 0, '/kɑː/'), (8, 'apple', 0, '/ˈæpl/'),
(9, 'bread', 0, '/bred/'), (10, 'school', 0, '/skuːl/'), (11, 'friend', 0, '/frend/'), (12, 'city', 0, '/ˈsɪti/'),
(13, 'run', 0, '/rʌn/'), (14, 'read', 0, '/riːd/'), (15, 'drink', 0, '/drɪŋk/'), (16, 'eat', 0, '/iːt/'),
(17, 'go', 0, '/ɡəʊ/'), (18, 'write', 0, '/raɪt/'), (19, 'big', 0, '/bɪɡ/'), (20, 'small', 0, '/smɔːl/'),
(21, 'good', 0, '/ɡʊd/'), (22, 'new', 0, '/njuː/'), (23, 'hello', 0, '/həˈləʊ/'), (24, 'thank you', 0, ''),
(25, 'aardvark', 0, '/ˈɑːdvɑːk/'), (26, 'building', 0, '/ˈbɪldɪŋ/'), (27, 'catch', 0, '/kætʃ/');

INSERT INTO word VALUES
(101, 'Haus', 1, '/haʊs/'), (102, 'Katze', 1, '/ˈkat͡sə/'), (103, 'Hund', 1, '/hʊnt/'), (104, 'Buch', 1, '/buːx/'),
(105, 'Wasser', 1, '/ˈvasɐ/'), (106, 'Baum', 1, '/baʊ̯m/'), (107, 'Auto', 1, '/ˈaʊ̯to/'), (108, 'Apfel', 1, '/ˈap͡fl̩/'),
(109, 'Brot', 1, '/bʁoːt/'), (110, 'Schule', 1, '/ˈʃuːlə/'), (111, 'Freund', 1, '/fʁɔɪ̯nt/'), (112, 'Stadt', 1, '/ʃtat/'),
(113, 'laufen', 1, '/ˈlaʊ̯fn̩/'), (114, 'lesen', 1, '/ˈleːzn̩/'), (115, 'trinken', 1, '/ˈtʁɪŋkn̩/'), (116, 'essen', 1, '/ˈɛsn̩/'),
(117, 'gehen', 1, '/ˈɡeːən/'), (118, 'schreiben', 1, '/ˈʃʁaɪ̯bn̩/'), (119, 'groß', 1, '/ɡʁoːs/'), (120, 'klein', 1, '/klaɪ̯n/'),
(121, 'gut', 1, '/ɡuːt/'), (122, 'neu', 1, '/nɔɪ̯/'), (123, 'hallo', 1, '/haˈloː/'), (124, 'danke', 1, '/ˈdaŋkə/'),
(125, 'Gebäude', 1, '/ɡəˈbɔɪ̯də/'), (126, 'buchen', 1, '/ˈbuːxn̩/'), (127, 'gießen', 1, '/ˈɡiːsn̩/'), (128, 'rennen', 1, '/ˈʁɛnən/'),
(129, 'fangen', 1, '/ˈfaŋən/'), (130, 'Getränk', 1, '/ɡəˈtʁɛŋk/'), (131, 'Lauf', 1, '/laʊ̯f/');

-- (idWord, idTranslation, idCategory): en -> de
INSERT INTO translation (idWord, idTranslation, idCategory) VALUES
(1, 101, 2), (1, 125, 2), (2, 102, 2), (3, 103, 2), (4, 104, 2), (4, 126, 3), (5, 105, 2), (5, 127, 3),
(6, 106, 2), (7, 107, 2), (8, 108, 2), (9, 109, 2), (10, 110, 2), (11, 111, 2), (12, 112, 2),
(13, 113, 3), (13, 128, 3), (13, 131, 2), (14, 114, 3), (15, 115, 3), (15, 130, 2), (16, 116, 3),
(17, 117, 3), (18, 118, 3), (19, 119, 4), (20, 120, 4), (21, 121, 4), (22, 122, 4),
(23, 123, 1), (24, 124, 1), (26, 125, 2), (27, 129, 3);

-- de -> en
INSERT INTO translation (idWord, idTranslation, idCategory) VALUES
(101, 1, 2), (101, 26, 2), (102, 2, 2), (103, 3, 2), (104, 4, 2), (105, 5, 2), (106, 6, 2), (107, 7, 2),
(108, 8, 2), (109, 9, 2), (110, 10, 2), (111, 11, 2), (112, 12, 2), (113, 13, 3), (113, 17, 3),
(114, 14, 3), (115, 15, 3), (116, 16, 3), (117, 17, 3), (118, 18, 3), (119, 19, 4), (120, 20, 4),
(121, 21, 4), (122, 22, 4), (123, 23, 1), (124, 24, 1), (125, 26, 2), (125, 1, 2), (126, 4, 3),
(127, 5, 3), (128, 13, 3), (129, 27, 3), (130, 15, 2), (131, 13, 2);
