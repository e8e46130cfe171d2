/*
 * Builds one shared roster of Character objects keyed by string id and hands them out by id, at
 * random, for a list of ids, or all at once. getInstance creates the single instance on first use
 * and fills it once, through initializeFactory (ids atom through spin) when AbriizApplication
 * reports the game choice text "Abriizlings", otherwise through initializeCardlingsFactory (the
 * card ids). Each initializer sets characterTypes, the id list that random picks draw from,
 * creates rand, and stores every Character in registeredCharacters through registerCharacter; the
 * lookup methods after that only read the map. setInstanceToNull drops the instance so the next
 * getInstance call builds a fresh factory and reads the choice text again.
 */
package com.zennofen.abriiz.game.characters;

import com.badlogic.gdx.math.Vector2;
import com.zennofen.abriiz.AbriizApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Only getInstance constructs this class in the shown code. The implicit constructor leaves the
 * map empty and rand and characterTypes null, so one of the two initializers must run before any
 * lookup.
 */
public class CharactersFactory {

    /**
     * Volatile, and assigned only after the chosen initializer has returned. A thread that reads a
     * non-null value here therefore sees the map and arrays as they were filled before that write.
     */
    private static volatile CharactersFactory instance = null;

    /**
     * Replaced with a fresh Random by each initializer. It is null until then, so
     * getRandomCharacter called on an uninitialized factory throws NullPointerException.
     */
    private Random rand;
    /**
     * The ids that getRandomCharacter chooses from. Each initializer replaces the whole array, and
     * every id it lists is also registered under the same key, so a random pick always finds a map
     * entry.
     */
    private String[] characterTypes;
    /**
     * Created with the factory, so lookups on a new instance return null or empty results rather
     * than throwing. The map is never cleared. If both initializers ran on one instance it would
     * hold 80 entries, while characterTypes would keep only the last list, so getAllCharacters and
     * random picks would then cover different sets.
     */
    private HashMap<String, Character> registeredCharacters = new HashMap<String, Character>();

    /**
     * Registers 40 entries, each under the same string as its first constructor argument, and
     * every description starts with the positional specifier %1$s. The integer that follows the
     * two floats ranges from 0 to 8 in this roster. The appendage option is one of BothBack,
     * BothFront, LeftInBack or RightInBack.
     */
    public void initializeFactory() {
        // Forty ids, in the same order as the registrations below. Index 12, for example, is
        // earhorn. An id listed here without a registration would make getRandomCharacter return
        // null for that index.
        characterTypes = new String[] { "atom", "squish", "mung", "slerm", "venus", "echo", "boobot", "flip", "beaker", "sandbar", "ploodle", "oingo", "earhorn", "reginald", "quiche", "charles", "tulip", "zurl", "gruyere", "pilly", "tango", "garth", "drip", "boingo", "kano", "nurble", "peng", "bananinja", "ting", "toof", "coral", "furball", "flutter", "loon", "hummus", "tele", "flavo", "gloop", "octo", "spin"};
        // Built without an explicit seed, so the sequence of random picks differs from one run to
        // the next.
        rand = new Random();

        // The only entry in this roster whose two floats are .7f then 1f; every other entry here
        // passes 1f then .7f, and every card entry uses atom's order. The last string argument is
        // always one of redzone, field, city or island in this file.
        Character atom = new Character("atom", "Atomptera", .7f,1f, 5, new Vector2(0,0), new Vector2(123,290), new Vector2(135,178), new Vector2(117, 182), Character.AppendageStrategyOption.BothBack, new Vector2(18,71), "%1$s lives in a swamp with a pack of other atomptera. He likes to eat tacos and cheese pizza. His favorite activities include listening to music, making new friends and slithering around the swamp. He once swallowed a shoe. He really enjoys it when you take care of yourself as your doctor directed!", 0, "redzone");
        // atom is the only entry in this roster that gets this call with true. Every other entry
        // keeps whatever the Character constructor leaves, because nothing here changes it.
        atom.setIsEnabledForCollection(true);
        // Lookups go only through this key, so the key and the id in characterTypes have to be
        // spelled the same way.
        registerCharacter("atom", atom);

        Character squish = new Character("squish", "Squishus", 1f, .7f, 5, new Vector2(18,0), new Vector2(120,150), new Vector2(227,103), new Vector2(0,103), Character.AppendageStrategyOption.BothFront, new Vector2(73,188), "%1$s lives with a pack of cookies in the land of the frosting-covered mountains. He likes to drink soy milk and eat frozen yogurt (especially the purple kind). His favorite activities include playing hide-and-seek and cleaning the house. He like milk but is allergic to it. When you take good care of yourself, it makes him feel GREAT!", 0, "field");
        registerCharacter("squish", squish);

        // mung and zurl are the only entries in this roster whose integer before the zone string
        // is 3; most use 0. mung is also one of three entries, with peng and loon, that use
        // RightInBack.
        Character mung = new Character("mung", "Mungbis", 1f, .7f, 5, new Vector2(35,0), new Vector2(115,220), new Vector2(150,105), new Vector2(0,65), Character.AppendageStrategyOption.RightInBack, new Vector2(115,100), "%1$s lives in a stylish apartment with his sister, two brothers, mom and grandpa. His favorite foods include bubble gum and watermelon. He likes to sing, dance, and use his 4 arms to help others. He especially likes helping his friends remember to follow their doctor's instructions every single day. He actually isn't a very good singer and sometimes people mistake him for an eraser but he doesn't let it bother him.", 3, "field");
        registerCharacter("mung", mung);

        // slerm, echo and boobot pass -1 as the integer before the zone string, so that argument
        // is not limited to non-negative values.
        Character slerm = new Character("slerm", "Slermordi", 1f, .7f, 3, new Vector2(25, 163), new Vector2(46, 364), new Vector2(100, 93), new Vector2(0,0), Character.AppendageStrategyOption.LeftInBack, new Vector2(28,251), "%1$s lives in a cave in the woods with his mom and 3 sisters. He likes to eat spicy, low-fat tacos and lima beans. His favorite activities are listening to jazz and running with friends. He never ties his shoes, but somehow he never trips over the laces. When you take good care of yourself, his eye-antennae wave with joy!", -1, "redzone");
        registerCharacter("slerm", slerm);

        Character venus = new Character("venus", "Venusflytrapus", 1f, .7f, 6, new Vector2(43,0), new Vector2(113,252), new Vector2(248,81), new Vector2(50,55), Character.AppendageStrategyOption.BothFront, new Vector2(0,145), "%1$s lives in the Amazon rain forest with his uncle Vinebob. His favorite foods are flies, moths and veggie burgers.  He likes listening to music that you probably haven't ever heard of. He once met the old lady who swallowed a fly and got her autograph. He can jump around and play every day because he takes his medicine on time!", 0, "city");
        registerCharacter("venus", venus);

        // Second of the three entries whose integer before the zone string is -1.
        Character echo = new Character("echo", "Echophilus", 1f, .7f, 6, new Vector2(0,0), new Vector2(150,100), new Vector2(195,135), new Vector2(147,135), Character.AppendageStrategyOption.BothFront, new Vector2(110,155), "%1$s lives in an apple tree with his little brother (the dude in his shell). He likes to eat string cheese, grapes, apples, and frozen yogurt. His favorite activities include napping and running distance races. He will teleport to a new shell when he outgrows this one. He used to lie around a lot, but now he giggles and plays with the other Abriizlings because he figured out that when he takes his medicine as directed, he's healthier!", -1, "island");
        registerCharacter("echo", echo);

        // Last of the three -1 entries.
        Character boobot = new Character("boobot", "Robobotium", 1f, .7f, 6, new Vector2(45,55), new Vector2(84,142), new Vector2(85,0), new Vector2(42,25), Character.AppendageStrategyOption.BothBack, new Vector2(0,18), "%1$s lives in a junkyard with his mom, dad, and little brother. His favorite foods are gears, springs, and bolts. He likes to fly around and investigate clock towers. He once met a big clock named Ben on his adventures. When you follow your doctor's instructions carefully, he feels like doing somersaults of joy!", -1, "field");
        registerCharacter("boobot", boobot);

        Character flip = new Character("flip", "Fliptera", 1f, .7f, 5, new Vector2(37,0), new Vector2(45,126), new Vector2(180,90), new Vector2(0,105), Character.AppendageStrategyOption.BothBack, new Vector2(24,213), "%1$s lives by herself at the carnival. She likes to eat carrots, ice cream, and birthday candles. Her favorite activities are crashing birthday parties and dancing the hokey pokey. She went to 886 birthday parties last year and but brought presents to all of them! She wants to celebrate with you when you take good care of yourself.", 0, "redzone");
        registerCharacter("flip", flip);

        // beaker and tele are the only entries whose integer after the floats is 8, the highest
        // value in either roster.
        Character beaker = new Character("beaker", "Beakerphilus", 1f, .7f, 8, new Vector2(30,0), new Vector2(60,80), new Vector2(170,3), new Vector2(0,3), Character.AppendageStrategyOption.LeftInBack, new Vector2(68,126), "%1$s lives in the clouds with her siblings, parents, grandparents, aunts, uncles and cousins. She likes to eat rainbows, string beans, and nectar. She can play soccer with her wings and fly through the clouds. She taught herself how to fly at the age of 2. She likes helping you remember to follow your doctor's instructions.", 0, "city");
        registerCharacter("beaker", beaker);

        Character sandbar = new Character("sandbar", "Sandbara", 1f, .7f, 4, new Vector2(21,0), new Vector2(102,142), new Vector2(82,81), new Vector2(38,263), Character.AppendageStrategyOption.BothFront, new Vector2(0,34), "%1$s doesn't like anyone to know where he lives but it's somewhere in the Pacific. He lives with his mom and dad. He likes to eat potatoes dipped in hummus. He is only 1 inch tall and his pincers are actually very soft. His favorite activity is fishing and tickling people's toes at the beach. However, he won't tickle your toes if he knows you are taking good care of your health.", 0, "island");
        registerCharacter("sandbar", sandbar);

        // ploodle and flavo are the only entries in this roster whose integer after the floats is
        // 0 and whose second vector is (0,0). Every card entry passes that same pair.
        Character ploodle = new Character("ploodle", "Poofi-poofi", 1f, .7f, 0, new Vector2(0,0), new Vector2(0,0), new Vector2(141,67), new Vector2(28,70), Character.AppendageStrategyOption.BothFront, new Vector2(40,276), "%1$s lives in an apartment with her dog. She likes to eat oregano, broccoli, pea salad, and anything that is green.  Her favorite activities are doing lawn work, gardening, and listening to disco. She likes to pretend she is a tree and once fooled a neighbor into thinking she was one for 3 days. She doesn't joke around about your health, however. She wants you to take care of yourself and be healthy.", 0, "city");
        registerCharacter("ploodle", ploodle);

        Character oingo = new Character("oingo", "Oingoni", 1f, .7f, 5, new Vector2(0,0), new Vector2(69,286), new Vector2(65,130), new Vector2(3,140), Character.AppendageStrategyOption.BothFront, new Vector2(122,140), "%1$s lives in a castle in the mountains with her mom and two brothers. She likes to eat eggs, peas, and bean burritos. Her favorite pastime is flying around and annoying people. She is a bit of a rebel but believes in the power of taking care of yourself!", 0, "island");
        registerCharacter("oingo", oingo);

        Character earhorn = new Character("earhorn", "Earhornbis", 1f, .7f, 5, new Vector2(22,0), new Vector2(38,198), new Vector2(166,226), new Vector2(0,227), Character.AppendageStrategyOption.BothBack, new Vector2(90,70), "%1$s lives inside an ear with his pet dust bunny. His favorite foods include pickles and lemonade. He likes to do accounting work. He doesn't have a nose but he is a really good listener. He is very serious about your health and wants you to take good care of yourself every day.", 0, "field");
        registerCharacter("earhorn", earhorn);

        Character reginald = new Character("reginald", "Reginaldrium", 1f, .7f, 5, new Vector2(35,0), new Vector2(79,222), new Vector2(200,85), new Vector2(0,80), Character.AppendageStrategyOption.BothFront, new Vector2(4,171), "%1$s lives in a mobile home with a couple buddies he met at a Sci-fi convention. He likes eating radishes and snow cones. He also likes to yodel and search for signs of alien life. He and his friends mounted a telescope on top of the mobile home and watch every night for UFOs. He also never gets cold. Knowing you are taking good care of your health makes him feel all warm and cozy inside.", 0, "redzone");
        registerCharacter("reginald", reginald);

        Character quiche = new Character("quiche", "Quichephilus", 1f, .7f, 5, new Vector2(5,0), new Vector2(20,176), new Vector2(65,70), new Vector2(0,5), Character.AppendageStrategyOption.LeftInBack, new Vector2(5,165), "%1$s lives in a science lab with his friend the scientist. His favorite foods include blueberry muffins, mushrooms and binary code. He likes shopping for sweaters and creating cool stuff in the lab. He is the scientist's assistant but he can't see very well which causes some experiments to go a little wrong. He is going for the world record of taking his medicine on time every day!", 0, "city");
        registerCharacter("quiche", quiche);

        Character charles = new Character("charles", "Charlephilus", 1f, .7f, 5, new Vector2(23,48), new Vector2(74,238), new Vector2(238,269), new Vector2(57,274), Character.AppendageStrategyOption.BothBack, new Vector2(0,0), "%1$s lives next to a skate park with his mom, dad, brother and pet dog. He likes to eat hot dogs, apples, and hummus.  His favorite activities are skateboarding and showing off all the tricks he can do.  He loves school even more than skateboarding. Most of all, he likes cheering when you follow your doctor's instructions!", 0, "island");
        registerCharacter("charles", charles);

        Character tulip = new Character("tulip", "Tuliptera", 1f, .7f, 5, new Vector2(42,0), new Vector2(81,194), new Vector2(173,122), new Vector2(0,124), Character.AppendageStrategyOption.BothFront, new Vector2(48,178), "%1$s lives in Nebraska with her 12 sisters. She likes to eat apples, low-fat mayonnaise, and pumpkin seeds. Her favorite activity is mountain climbing. She is really sensitive and never leaves home without her glasses. Since she learned what a difference it makes taking medicine on time, she has not missed a day. When she tells her grandma about her streak, her grandma hugs her and gives her a shiny red apple.", 0, "field");
        registerCharacter("tulip", tulip);

        // The other entry besides mung whose integer before the zone string is 3.
        Character zurl = new Character("zurl", "Zurlra", 1f, .7f, 4, new Vector2(0,37), new Vector2(72,177), new Vector2(48,86), new Vector2(107,70), Character.AppendageStrategyOption.BothFront, new Vector2(50,0), "%1$s lives in a diamond mine with his mother and father. He likes to eat green diamonds and crystals of all sorts.  His favorite activity is laughing and looking for metal objects he can melt. He has magic that allows him to lift heavy objects. Once he tried to grow a flower but forgot to water it and it withered. So he learned the importance of always taking your medicine on time from his flower, in a way!", 3, "redzone");
        registerCharacter("zurl", zurl);

        Character gruyere = new Character("gruyere", "Gruyerebis", 1f, .7f, 5, new Vector2(14,0), new Vector2(22,103), new Vector2(179,15), new Vector2(0,31), Character.AppendageStrategyOption.BothFront, new Vector2(13,77), "%1$s lives in a mime school dormitory with his brother Ron. It is very quiet in the dorm because everyone who lives there is a mime. His favorite foods are peanut butter on toast, gorgonzola cheese, and lemons. He likes exploring the fine arts, playing rock-paper-scissors with himself, and learning how to be a mime. Picasso inspires him. He really wants to inspire you to take good care of yourself.", 0, "city");
        registerCharacter("gruyere", gruyere);

        Character pilly = new Character("pilly", "Pilliptera", 1f, .7f, 5, new Vector2(18,0), new Vector2(70,305), new Vector2(74,59), new Vector2(8,80), Character.AppendageStrategyOption.BothFront, new Vector2(0,226), "%1$s lives under your bed with a family of dust bunnies and a few forgotten socks. He likes to eat drill bits, asparagus, and peanut butter on whole wheat toast. His favorite activities include learning new languages, playing cricket and combing his moustache.  He can turn different colors if he feels like it. He feels like bursting out in color when you take good care of yourself.", 0, "island");
        registerCharacter("pilly", pilly);

        Character tango = new Character("tango", "Tangordi", 1f, .7f, 5, new Vector2(92,160), new Vector2(104,247), new Vector2(48,0), new Vector2(0,104), Character.AppendageStrategyOption.LeftInBack, new Vector2(120,275), "%1$s lives in the bottom of an empty OJ container with his mom. His favorite foods are gooseberries, fava beans, and orange gelatin. He likes telling jokes, solving problems and dancing the hula. He can suck liquid through his right arm and shoot it out from his left. When you take good care of yourself, he's so happy he can dance the hula for hours.", 0, "field");
        registerCharacter("tango", tango);

        Character garth = new Character("garth", "Garthrium", 1f, .7f, 4, new Vector2(22,10), new Vector2(104,215), new Vector2(186,48), new Vector2(33,72), Character.AppendageStrategyOption.BothFront, new Vector2(0,0), "%1$s lives in a forest by a lake with his twin sister. He likes to eat diesel fuel, grass, and apples. He likes to do archery, swim, and fly around. He can roll into a ball with spikes sticking out. He is kind of small but feels like a giant when you take good care of your health!", 0, "redzone");
        registerCharacter("garth", garth);

        Character drip = new Character("drip", "Driptera-verdi", 1f, .7f, 6, new Vector2(0,0), new Vector2(50,205), new Vector2(195,100), new Vector2(0,103), Character.AppendageStrategyOption.BothFront, new Vector2(18,166), "%1$s lives in a swamp with her mother and father. She likes to eat squid and jellyfish. Her favorite activities are lifting weights, making a mess, and helping others with their homework. She is really smart and knows it is great when you take good care of yourself.", 0, "city");
        registerCharacter("drip", drip);

        Character boingo = new Character("boingo", "Boingonii", 1f, .7f, 6, new Vector2(0,77), new Vector2(145,180), new Vector2(67,0), new Vector2(64,10), Character.AppendageStrategyOption.LeftInBack, new Vector2(34,184), "%1$s lives on the moon with his pet lizard named baba ganoush. He likes to eat spray cheese, carrots, and apple cores. His favorite activities include playing dress up with the other Abriizlings and coloring with his crayons. His nickname is Silly Smiles. He loves smarts, especially smarts about taking care of yourself and following your doctor's instructions.", 0, "island");
        registerCharacter("boingo", boingo);

        Character kano = new Character("kano", "Kanordi", 1f, .7f, 6, new Vector2(0,6), new Vector2(100,155), new Vector2(160,82), new Vector2(33,80), Character.AppendageStrategyOption.LeftInBack, new Vector2(5,0), "%1$s lives in a Hawaiian volcano with his sister and twin brother. He likes to eat pancakes and cheese. His favorite activities are break-dancing and jumping in syrup. He loves to sing \ufffdTwinkle, Twinkle Little Star\ufffd and cheering for you when you are trying really hard to follow your doctor's instructions every single day.", 0, "redzone");
        registerCharacter("kano", kano);

        Character nurble = new Character("nurble", "Nurblera", 1f, .7f, 5, new Vector2(65,0), new Vector2(67,163), new Vector2(226,135), new Vector2(0,105), Character.AppendageStrategyOption.BothBack, new Vector2(74,53), "%1$s lives in the world's largest tree with her 28 brothers. She likes to eat tomatoes and anything blue. Her favorite activities are sculpting (ice, sand, and rock), playing volleyball, and scaring her brothers. When she eats tomatoes, she has lengthy debates with her brothers about whether tomatoes are fruits or vegetables. She is 86 years old, but you'd never know it because she takes such good care of herself. She wants you to take good care of yourself too.", 0, "city");
        registerCharacter("nurble", nurble);

        // RightInBack appears only for mung, peng and loon; the card roster never uses it.
        Character peng = new Character("peng", "Pengbis", 1f, .7f, 5, new Vector2(0,0), new Vector2(33,178), new Vector2(164,105), new Vector2(39,65), Character.AppendageStrategyOption.RightInBack, new Vector2(131,187), "%1$s lives on Daisy Island with a walrus and 3 billy goats. She likes to eat pixie sticks, cherries, and daisies. Her favorite activities are playing tag and stealing shoelaces. When she once injured her flipper, she found she could only waddle in clockwise circles. But then she learned that taking her medicine on time really helped.", 0, "island");
        registerCharacter("peng", peng);

        Character bananinja = new Character("bananinja", "Bananinjas", 1f, .7f, 4, new Vector2(41,22), new Vector2(39,182), new Vector2(0,120), new Vector2(50,0), Character.AppendageStrategyOption.LeftInBack, new Vector2(49,63), "%1$s lives in Egypt with her 12 sisters and 14 brothers. She likes to eat bananas, plantains, and nunchucks. Her favorite activities include karate and peeling bananas one-handed. She does worry about slipping on banana peels because she leaves them everywhere. She doesn't like forgetters, especially those who forget to take their medicine, but she really loves rememberers!", 0, "field");
        registerCharacter("bananinja", bananinja);

        Character ting = new Character("ting", "Tingbis", 1f, .7f, 5, new Vector2(76,0), new Vector2(94,256), new Vector2(166,143), new Vector2(0,139), Character.AppendageStrategyOption.BothBack, new Vector2(65,177), "%1$s lives in a murky lake with a troll and a bunch of other tingbis. She likes to eat green bugs, worms and butterflies. Her favorite activity is jumping on her pogo stick or her trampoline. She needs glasses but hasn't found anyone who can make ones that will fit all 3 of her eyes. She likes to smile and does so every time you follow your doctor's instructions perfectly.", 0, "redzone");
        registerCharacter("ting", ting);

        Character toof = new Character("toof", "Toofus", 1f, .7f, 5, new Vector2(63,0), new Vector2(90,204), new Vector2(127,265), new Vector2(0,48), Character.AppendageStrategyOption.BothBack, new Vector2(132,58), "%1$s lives in a candy factory with the gingerbread people who adopted her. She likes to eat green and white pickles.  Her favorite activities are getting wound up and break-dancing. She swallows her food whole. She'll get happily wound up if you follow your doctor's instructions.", 0, "city");
        registerCharacter("toof", toof);

        Character coral = new Character("coral", "Coralus", 1f, .7f, 5, new Vector2(25,0), new Vector2(116,149), new Vector2(208,106), new Vector2(39,95), Character.AppendageStrategyOption.BothBack, new Vector2(0,210), "%1$s lives with her grandma, Sophie, in a land filled gardens and trees. She likes to eat okra, maple syrup, and broccoli. Her favorite activities include baking and jumping rope. She once hang-glided off a crystal bridge. She takes good care of herself so that she has the energy to do all these activities.", 0, "island");
        registerCharacter("coral", coral);

        Character furball = new Character("furball", "Furballis", 1f, .7f, 6, new Vector2(0,0), new Vector2(47,169), new Vector2(18,198), new Vector2(45,115), Character.AppendageStrategyOption.BothFront, new Vector2(12,136), "%1$s lives with his uncle in a recording studio. His favorite foods include chocolate, string cheese, and celery. He likes to break dance, compose songs and make music videos. His loves to sing and is a fine tenor. He is afraid of scissors and can read lips. He loves his human friends who follow their doctor's instructions.", 0, "field");
        registerCharacter("furball", furball);

        Character flutter = new Character("flutter", "Flutterbis", 1f, .7f, 5, new Vector2(75,20), new Vector2(96,57), new Vector2(143,0), new Vector2(0,0), Character.AppendageStrategyOption.BothBack, new Vector2(55,79), "%1$s lives with her parents in New York City in an apartment. Her favorite foods are marshmallows, pink raspberries and bananas.  She likes to race other flutterbis and dreams of being a fashion designer when she grows up. She has 2 sets of wings, one for day and one for night. When you take good care of yourself, she flutters around with joy.", 0, "redzone");
        registerCharacter("flutter", flutter);

        // Third and last RightInBack entry.
        Character loon = new Character("loon", "Loonra", 1f, .7f, 6, new Vector2(36,57), new Vector2(100,237), new Vector2(122,0), new Vector2(11,47), Character.AppendageStrategyOption.RightInBack, new Vector2(0,18), "%1$s lives in Florida with his two brothers. The 3 of them are actually triplets. His favorite foods are plums, salsa, and cheese. He likes bathing, writing poetry, and playing his guitar. When you take care of yourself it makes him really happy.", 0, "city");
        registerCharacter("loon", loon);

        Character hummus = new Character("hummus", "Hummusonii", 1f, .7f, 5, new Vector2(0,0), new Vector2(12,211), new Vector2(105,71), new Vector2(22,90), Character.AppendageStrategyOption.LeftInBack, new Vector2(146,74), "%1$s lives on top of a bridge with a formerly stray dog, Yajdna, that he adopted. His favorite food is pizza with anchovies and spinach. He likes playing pranks on his friends and diving off cliffs. He can roll himself into a tight ball and bounce as high as a mountain. When you take care of yourself and follow your doctor's instructions, he bounces even higher!", 0, "island");
        registerCharacter("hummus", hummus);

        // Second of the two entries with 8 after the floats.
        Character tele = new Character("tele", "Telebis", 1f, .7f, 8, new Vector2(0,15), new Vector2(56,116), new Vector2(196,0), new Vector2(0,0), Character.AppendageStrategyOption.BothFront, new Vector2(65,254), "%1$s lives deep underground with a whole bunch of his relatives. His favorite foods are cotton candy, batteries, and waffles. He likes to dig in caves, watch TV, and make waffles. Everyone in his family looks exactly like him, so it's hard to tell them apart. They all want you to be healthy!", 0, "field");
        registerCharacter("tele", tele);

        // Second of the two entries with 0 after the floats and a (0,0) second vector.
        Character flavo = new Character("flavo", "Flavophilus", 1f, .7f, 0, new Vector2(42,0), new Vector2(0,0), new Vector2(92,90), new Vector2(0,128), Character.AppendageStrategyOption.BothFront, new Vector2(19,246), "%1$s lives underwater with her mom and one baby eyeball. Her favorite foods are cauliflower, grommets, and lemonade.  She likes to play in the sun and spin in circles. She is really into balloons, especially red ones. She's also into helping you take care of yourself.", 0, "redzone");
        registerCharacter("flavo", flavo);

        Character gloop = new Character("gloop", "Gloopordi", 1f, .7f, 5, new Vector2(55,0), new Vector2(75,277), new Vector2(235,36), new Vector2(0,30), Character.AppendageStrategyOption.BothFront, new Vector2(9,111), "%1$s lives under the roots of a big tree with her twin sister, Pooget. Her favorite foods are malted milk balls and salad with ranch dressing. She likes to dance, sing, and learn about trains. When she holds her breath, she triples in size. She breathes nice and easy when she knows you are following your doctor's instructions perfectly.", 0, "city");
        registerCharacter("gloop", gloop);

        // The registration below is separated by a blank line, but it still runs before spin is
        // built, so the registration order still matches the id array.
        Character octo = new Character("octo", "Octophilus", 1f,.7f, 6, new Vector2(0,0), new Vector2(80,120), new Vector2(163,135), new Vector2(40,145), Character.AppendageStrategyOption.BothBack, new Vector2(105,217), "%1$s lives with her pet turtle on a coral reef. She likes to eat snails, seaweed and pot roast. Her favorite activities include underwater surfing and being bossy. She believes she is the queen of the coral reef but the other creatures are just humoring her. She is really very nice and loves to take care of others. She also likes it when her friends take good care of themselves.", 0, "field");

        registerCharacter("octo", octo);

        // Last entry, matching the final id of the array, so the list and the registrations end
        // together.
        Character spin = new Character("spin", "Spinonii", 1f, .7f, 6, new Vector2(48,0), new Vector2(91,222), new Vector2(200,38), new Vector2(0,46), Character.AppendageStrategyOption.BothBack, new Vector2(116,260), "%1$s lives in a concrete house with her grandparents and pet mosquitoes. Her favorite foods are metal, beach glass, and zucchini smoothies. She likes to do back flips and play catch with other spinonii kids. She doesn't ever stop moving, although she will pause long enough to congratulate you on doing such a good job taking care of yourself.", 0, "island");
        registerCharacter("spin", spin);
    }


    /**
     * Double-checked locking. The unsynchronized read serves the common case once the factory
     * exists, and the second read inside the lock stops two threads that both saw null from each
     * building a factory. The roster is chosen only when the instance is created, so later changes
     * to the game choice text have no effect until setInstanceToNull runs.
     */
    public static CharactersFactory getInstance() {

        // Reads the volatile field once into a local, so the null check and the returned value
        // come from the same read, even if setInstanceToNull clears the field in between.
        CharactersFactory result = instance;

        // Fast path: after the first build, callers return here without taking the lock.
        if (result == null) {
            // A class-wide lock shared by every getInstance call, so only one thread at a time can
            // build.
            synchronized(CharactersFactory.class) {
                // Read again under the lock, because another thread may have finished building
                // while this one waited.
                result = instance;
                if (result == null) {
                    // Exact, case-sensitive match; any other text selects the card roster. equals
                    // is called on the returned string, so a null choice text would throw
                    // NullPointerException here.
                    if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
                    {
                        // The new factory stays local until initializeFactory has finished filling
                        // it.
                        result = new CharactersFactory();
                        result.initializeFactory();
                        // The volatile write comes after initialization, which keeps other threads
                        // from seeing a half-filled map.
                        instance = result;
                    }
                    else
                    {
                        // Same build order as above, with the card roster instead.
                        result = new CharactersFactory();
                        result.initializeCardlingsFactory();
                        instance = result;
                    }
                }
            }
        }
        // This is the instance seen on the fast path, one that another thread finished while this
        // one waited, or the one just built.
        return result;
    }

    /**
     * After this, the next getInstance call builds and fills a new factory and reads the game
     * choice text again. References obtained earlier still point at the old factory and its
     * Character objects.
     */
    public static void setInstanceToNull() {
        instance = null;
    }

    /**
     * Registers 40 card entries whose id and name arguments are the same string and whose
     * description names a playing card. Every one is switched on for collection and passes .7f
     * then 1f as the floats, 0 as the integer after them, and (0,0) as its second vector.
     */
    public void initializeCardlingsFactory() {
        // Same count and order as the registrations below. Index 12 is friamonds, so a random
        // index picks out different entries in the two rosters. An id here must match its
        // registerCharacter key for random picks to resolve.
        characterTypes = new String[]{"aeades", "aeearts", "aeiamonds", "aeubs", "etades", "etiamonds", "etubs", "feearts", "feiamonds", "feubs",
                "frades", "frearts", "friamonds", "jkades", "jkearts", "jkiamonds",
                "kgades", "kgubs", "neades", "neearts", "neubs",
                "qnearts", "qniamonds", "snades", "snearts", "sniamonds",
                "snubs", "szades", "szearts", "sziamonds", "szubs",
                "teearts", "teiamonds", "teubs", "tnades", "tnearts",
                "tniamonds", "tnubs", "toearts", "toiamonds"};
        // A fresh Random with no explicit seed, as in the other initializer.
        rand = new Random();

        // The pattern for every card entry: construct it, enable it for collection, then register
        // it under its id. Skipping the register call would leave the id in the array with no map
        // entry.
        Character aeades = new Character("aeades", "aeades", .7f,1f, 0, new Vector2(35,0), new Vector2(0,0), new Vector2(210,186), new Vector2(20,55), Character.AppendageStrategyOption.BothFront, new Vector2(75,105), "%1$s is the Ace of Spades.", 0, "redzone");
        aeades.setIsEnabledForCollection(true);
        registerCharacter("aeades", aeades);

        Character aeearts = new Character("aeearts", "aeearts", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(230,120), new Vector2(25,120), Character.AppendageStrategyOption.BothFront, new Vector2(93,58), "%1$s is the Ace of Hearts.", 0, "island");
        aeearts.setIsEnabledForCollection(true);
        registerCharacter("aeearts", aeearts);

        // The only card entry whose integer before the zone string is 3; all the others use 0.
        Character aeiamonds = new Character("aeiamonds", "aeiamonds", .7f,1f, 0, new Vector2(0,0), new Vector2(0,0), new Vector2(100,273), new Vector2(55,270), Character.AppendageStrategyOption.BothBack, new Vector2(48,133), "%1$s is the Ace of Diamonds.", 3, "field");
        aeiamonds.setIsEnabledForCollection(true);
        registerCharacter("aeiamonds", aeiamonds);

        Character aeubs = new Character("aeubs", "aeubs", .7f,1f, 0, new Vector2(40,0), new Vector2(0,0), new Vector2(172,100), new Vector2(5,100), Character.AppendageStrategyOption.BothFront, new Vector2(60,47), "%1$s is the Ace of Clubs.", 0, "city");
        aeubs.setIsEnabledForCollection(true);
        registerCharacter("aeubs", aeubs);

        Character etades = new Character("etades", "etades", .7f,1f, 0, new Vector2(70,0), new Vector2(0,0), new Vector2(245,110), new Vector2(25,110), Character.AppendageStrategyOption.BothFront, new Vector2(98,58), "%1$s is the Eight of Spades.", 0, "redzone");
        etades.setIsEnabledForCollection(true);
        registerCharacter("etades", etades);

        Character etiamonds = new Character("etiamonds", "etiamonds", .7f,1f, 0, new Vector2(75,0), new Vector2(0,0), new Vector2(238,103), new Vector2(18,103), Character.AppendageStrategyOption.BothFront, new Vector2(107,37), "%1$s is the Eight of Diamonds.", 0, "island");
        etiamonds.setIsEnabledForCollection(true);
        registerCharacter("etiamonds", etiamonds);

        // Most card entries use BothFront. Only aeiamonds, etubs, snades, snearts, szades and
        // szearts use BothBack, and feiamonds, tnades and tniamonds use LeftInBack.
        Character etubs = new Character("etubs", "etubs", .7f,1f, 0, new Vector2(55,10), new Vector2(0,0), new Vector2(220,100), new Vector2(8,100), Character.AppendageStrategyOption.BothBack, new Vector2(70,24), "%1$s is the Eight of Clubs.", 0, "redzone");
        etubs.setIsEnabledForCollection(true);
        registerCharacter("etubs", etubs);

        Character feearts = new Character("feearts", "feearts", .7f,1f, 0, new Vector2(15,0), new Vector2(0,0), new Vector2(205,97), new Vector2(5,97), Character.AppendageStrategyOption.BothFront, new Vector2(65,49), "%1$s is the Five of Hearts.", 0, "city");
        feearts.setIsEnabledForCollection(true);
        registerCharacter("feearts", feearts);

        // First of the three card entries that use LeftInBack.
        Character feiamonds = new Character("feiamonds", "feiamonds", .7f,1f, 0, new Vector2(60,0), new Vector2(0,0), new Vector2(220,40), new Vector2(23,113), Character.AppendageStrategyOption.LeftInBack, new Vector2(105,11), "%1$s is the Five of Diamonds.", 0, "city");
        feiamonds.setIsEnabledForCollection(true);
        registerCharacter("feiamonds", feiamonds);

        Character feubs = new Character("feubs", "feubs", .7f,1f, 0, new Vector2(0,0), new Vector2(0,0), new Vector2(225,125), new Vector2(13,125), Character.AppendageStrategyOption.BothFront, new Vector2(79,49), "%1$s is the Five of Clubs.", 0, "island");
        feubs.setIsEnabledForCollection(true);
        registerCharacter("feubs", feubs);

        Character frades = new Character("frades", "frades", .7f,1f, 0, new Vector2(0,0), new Vector2(0,0), new Vector2(250,95), new Vector2(20,95), Character.AppendageStrategyOption.BothFront, new Vector2(84,64), "%1$s is the Four of Spades.", 0, "field");
        frades.setIsEnabledForCollection(true);
        registerCharacter("frades", frades);

        Character frearts = new Character("frearts", "frearts", .7f,1f, 0, new Vector2(33,0), new Vector2(0,0), new Vector2(310,110), new Vector2(49,100), Character.AppendageStrategyOption.BothFront, new Vector2(131,54), "%1$s is the Four of Hearts.", 0, "island");
        frearts.setIsEnabledForCollection(true);
        registerCharacter("frearts", frearts);

        Character friamonds = new Character("friamonds", "friamonds", .7f,1f, 0, new Vector2(38,0), new Vector2(0,0), new Vector2(248,110), new Vector2(20,110), Character.AppendageStrategyOption.BothFront, new Vector2(87,28), "%1$s is the Four of Diamonds.", 0, "redzone");
        friamonds.setIsEnabledForCollection(true);
        registerCharacter("friamonds", friamonds);

        Character jkades = new Character("jkades", "jkades", .7f,1f, 0, new Vector2(20,0), new Vector2(0,0), new Vector2(215,105), new Vector2(0,105), Character.AppendageStrategyOption.BothFront, new Vector2(61,51), "%1$s is the Jack of Spades.", 0, "field");
        jkades.setIsEnabledForCollection(true);
        registerCharacter("jkades", jkades);

        Character jkearts = new Character("jkearts", "jkearts", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(255,125), new Vector2(0,125), Character.AppendageStrategyOption.BothFront, new Vector2(89,39), "%1$s is the Jack of Hearts.", 0, "city");
        jkearts.setIsEnabledForCollection(true);
        registerCharacter("jkearts", jkearts);

        Character jkiamonds = new Character("jkiamonds", "jkiamonds", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(265,91), new Vector2(19,105), Character.AppendageStrategyOption.BothFront, new Vector2(83,61), "%1$s is the Jack of Diamonds.", 0, "redzone");
        jkiamonds.setIsEnabledForCollection(true);
        registerCharacter("jkiamonds", jkiamonds);

        Character kgades = new Character("kgades", "kgades", .7f,1f, 0, new Vector2(100,0), new Vector2(0,0), new Vector2(290,72), new Vector2(30,72), Character.AppendageStrategyOption.BothFront, new Vector2(110,29), "%1$s is the King of Spades.", 0, "city");
        kgades.setIsEnabledForCollection(true);
        registerCharacter("kgades", kgades);

        Character kgubs = new Character("kgubs", "kgubs", .7f,1f, 0, new Vector2(40,47), new Vector2(0,0), new Vector2(167,10), new Vector2(15,35), Character.AppendageStrategyOption.BothFront, new Vector2(65,58), "%1$s is the King of Clubs.", 0, "field");
        kgubs.setIsEnabledForCollection(true);
        registerCharacter("kgubs", kgubs);

        Character neades = new Character("neades", "neades", .7f,1f, 0, new Vector2(22,10), new Vector2(0,0), new Vector2(197,8), new Vector2(2,69), Character.AppendageStrategyOption.BothFront, new Vector2(83,22), "%1$s is the Nine of Spades.", 0, "field");
        neades.setIsEnabledForCollection(true);
        registerCharacter("neades", neades);

        Character neearts = new Character("neearts", "neearts", .7f,1f, 0, new Vector2(18,0), new Vector2(0,0), new Vector2(232,155), new Vector2(38,155), Character.AppendageStrategyOption.BothFront, new Vector2(101,93), "%1$s is the Nine of Hearts.", 0, "island");
        neearts.setIsEnabledForCollection(true);
        registerCharacter("neearts", neearts);

        Character neubs = new Character("neubs", "neubs", .7f,1f, 0, new Vector2(78,0), new Vector2(0,0), new Vector2(250,35), new Vector2(20,72), Character.AppendageStrategyOption.BothFront, new Vector2(98,25), "%1$s is the Nine of Clubs.", 0, "city");
        neubs.setIsEnabledForCollection(true);
        registerCharacter("neubs", neubs);

        Character qnearts = new Character("qnearts", "qnearts", .7f,1f, 0, new Vector2(58,0), new Vector2(0,0), new Vector2(255,95), new Vector2(13,95), Character.AppendageStrategyOption.BothFront, new Vector2(70,59), "%1$s is the Queen of Hearts.", 0, "city");
        qnearts.setIsEnabledForCollection(true);
        registerCharacter("qnearts", qnearts);

        Character qniamonds = new Character("qniamonds", "qniamonds", .7f,1f, 0, new Vector2(60,0), new Vector2(0,0), new Vector2(273,97), new Vector2(8,107), Character.AppendageStrategyOption.BothFront, new Vector2(83,58), "%1$s is the Queen of Diamonds.", 0, "island");
        qniamonds.setIsEnabledForCollection(true);
        registerCharacter("qniamonds", qniamonds);

        Character snades = new Character("snades", "snades", .7f,1f, 0, new Vector2(15,0), new Vector2(0,0), new Vector2(70,248), new Vector2(5,250), Character.AppendageStrategyOption.BothBack, new Vector2(52,68), "%1$s is the Seven of Spades.", 0, "city");
        snades.setIsEnabledForCollection(true);
        registerCharacter("snades", snades);

        Character snearts = new Character("snearts", "snearts", .7f,1f, 0, new Vector2(63,20), new Vector2(0,0), new Vector2(238,72), new Vector2(7,72), Character.AppendageStrategyOption.BothBack, new Vector2(102,30), "%1$s is the Seven of Harts.", 0, "island");
        snearts.setIsEnabledForCollection(true);
        registerCharacter("snearts", snearts);

        Character sniamonds = new Character("sniamonds", "sniamonds", .7f,1f, 0, new Vector2(50,20), new Vector2(0,0), new Vector2(183,105), new Vector2(15,125), Character.AppendageStrategyOption.BothFront, new Vector2(81,30), "%1$s is the Seven of Diamonds.", 0, "field");
        sniamonds.setIsEnabledForCollection(true);
        registerCharacter("sniamonds", sniamonds);

        // snubs, tnearts and toiamonds are the only card entries whose fourth vector has a
        // negative x, so these vector components are not limited to non-negative values.
        Character snubs = new Character("snubs", "snubs", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(185,70), new Vector2(-10,70), Character.AppendageStrategyOption.BothFront, new Vector2(48,50), "%1$s is the Seven of Clubs.", 0, "redzone");
        snubs.setIsEnabledForCollection(true);
        registerCharacter("snubs", snubs);

        Character szades = new Character("szades", "szades", .7f,1f, 0, new Vector2(25,0), new Vector2(0,0), new Vector2(140,120), new Vector2(2,125), Character.AppendageStrategyOption.BothBack, new Vector2(30,50), "%1$s is the Six of Spades.", 0, "city");
        szades.setIsEnabledForCollection(true);
        registerCharacter("szades", szades);

        Character szearts = new Character("szearts", "szearts", .7f,1f, 0, new Vector2(40,0), new Vector2(0,0), new Vector2(200,100), new Vector2(13,100), Character.AppendageStrategyOption.BothBack, new Vector2(80,50), "%1$s is the Six of Hearts.", 0, "island");
        szearts.setIsEnabledForCollection(true);
        registerCharacter("szearts", szearts);

        Character sziamonds = new Character("sziamonds", "sziamonds", .7f,1f, 0, new Vector2(0,0), new Vector2(0,0), new Vector2(230,150), new Vector2(3,150), Character.AppendageStrategyOption.BothFront, new Vector2(69,95), "%1$s is the Six of Diamonds.", 0, "redzone");
        sziamonds.setIsEnabledForCollection(true);
        registerCharacter("sziamonds", sziamonds);

        Character szubs = new Character("szubs", "szubs", .7f,1f, 0, new Vector2(55,0), new Vector2(0,0), new Vector2(190,50), new Vector2(7,80), Character.AppendageStrategyOption.BothFront, new Vector2(63,75), "%1$s is the Six of Clubs.", 0, "field");
        szubs.setIsEnabledForCollection(true);
        registerCharacter("szubs", szubs);

        Character teearts = new Character("teearts", "teearts", .7f,1f, 0, new Vector2(5,0), new Vector2(0,0), new Vector2(163,100), new Vector2(5,103), Character.AppendageStrategyOption.BothFront, new Vector2(57,61), "%1$s is the Three of Hearts.", 0, "redzone");
        teearts.setIsEnabledForCollection(true);
        registerCharacter("teearts", teearts);

        Character teiamonds = new Character("teiamonds", "teiamonds", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(168,83), new Vector2(22,80), Character.AppendageStrategyOption.BothFront, new Vector2(60,55), "%1$s is the Three of Diamonds.", 0, "field");
        teiamonds.setIsEnabledForCollection(true);
        registerCharacter("teiamonds", teiamonds);

        Character teubs = new Character("teubs", "teubs", .7f,1f, 0, new Vector2(50,0), new Vector2(0,0), new Vector2(210,100), new Vector2(15,110), Character.AppendageStrategyOption.BothFront, new Vector2(98,36), "%1$s is the Three Clubs.", 0, "redzone");
        teubs.setIsEnabledForCollection(true);
        registerCharacter("teubs", teubs);

        // Second LeftInBack card entry.
        Character tnades = new Character("tnades", "tnades", .7f,1f, 0, new Vector2(55,0), new Vector2(0,0), new Vector2(133,38), new Vector2(27,58), Character.AppendageStrategyOption.LeftInBack, new Vector2(65,10), "%1$s is the Ten of Spades.", 0, "field");
        tnades.setIsEnabledForCollection(true);
        registerCharacter("tnades", tnades);

        Character tnearts = new Character("tnearts", "tnearts", .7f,1f, 0, new Vector2(35,0), new Vector2(0,0), new Vector2(208,81), new Vector2(-15,75), Character.AppendageStrategyOption.BothFront, new Vector2(58,38), "%1$s is the Ten of Hearts.", 0, "redzone");
        tnearts.setIsEnabledForCollection(true);
        registerCharacter("tnearts", tnearts);

        // Third and last LeftInBack card entry.
        Character tniamonds = new Character("tniamonds", "tniamonds", .7f,1f, 0, new Vector2(76,20), new Vector2(0,0), new Vector2(230,65), new Vector2(10,90), Character.AppendageStrategyOption.LeftInBack, new Vector2(82,40), "%1$s is the Ten of Diamonds.", 0, "island");
        tniamonds.setIsEnabledForCollection(true);
        registerCharacter("tniamonds", tniamonds);

        Character tnubs = new Character("tnubs", "tnubs", .7f,1f, 0, new Vector2(65,0), new Vector2(0,0), new Vector2(242,98), new Vector2(30,98), Character.AppendageStrategyOption.BothFront, new Vector2(100,53), "%1$s is the Ten of Clubs.", 0, "city");
        tnubs.setIsEnabledForCollection(true);
        registerCharacter("tnubs", tnubs);

        Character toearts = new Character("toearts", "toearts", .7f,1f, 0, new Vector2(65,0), new Vector2(0,0), new Vector2(255,90), new Vector2(20,120), Character.AppendageStrategyOption.BothFront, new Vector2(116,35), "%1$s is the Two of Hearts.", 0, "island");
        toearts.setIsEnabledForCollection(true);
        registerCharacter("toearts", toearts);

        // Last card entry, matching the final id of the array.
        Character toiamonds = new Character("toiamonds", "toiamonds", .7f,1f, 0, new Vector2(30,0), new Vector2(0,0), new Vector2(216,90), new Vector2(-10,121), Character.AppendageStrategyOption.BothFront, new Vector2(80,44), "%1$s is the Two of Diamonds.", 0, "field");
        toiamonds.setIsEnabledForCollection(true);
        registerCharacter("toiamonds", toiamonds);
    }

    /**
     * HashMap.put replaces any earlier Character under the same key, so a repeated id would keep
     * only its last registration; no id is repeated in the shown entries. The method is private,
     * so the roster grows only through the two initializers.
     */
    private void registerCharacter(String characterId, Character character) {
        registeredCharacters.put(characterId, character);
    }

    /**
     * Returns the registered object itself, so any change a caller makes to it is seen by every
     * later lookup of that id. Returns null for an unknown id, and on a factory whose initializer
     * has not run, since the map starts empty.
     */
    public Character getCharacter(String characterId) {
        return registeredCharacters.get(characterId);
    }

    /**
     * Picks uniformly from characterTypes rather than from the map's keys. With 40 ids,
     * nextInt(40) yields 0 through 39; for example, 12 gives earhorn in one roster and friamonds
     * in the other.
     */
    public Character getRandomCharacter() {
        Integer idx = rand.nextInt(characterTypes.length);
        String characterId = characterTypes[idx];
        return registeredCharacters.get(characterId);
    }

    /**
     * The parameter hides the field of the same name, so the loop walks the caller's list, not the
     * roster. Unknown ids are skipped, input order is kept and duplicates stay: [atom, unknown,
     * atom] gives a two-element array holding the same atom object twice. An empty list gives an
     * empty array, and a null list throws NullPointerException in the for-each.
     */
    public Character[] getCharacters(ArrayList<String> characterTypes) {
        ArrayList<Character> characters = new ArrayList<Character>();
        for (String characterType : characterTypes) {
            Character character = registeredCharacters.get(characterType);
            // A null from the map means the id is not registered, so only found characters reach
            // the result and its length can be shorter than the input.
            if (character != null) {
                characters.add(character);
            }
        }
        // Passing a zero-length array lets toArray allocate a Character[] of exactly the list's
        // size.
        return characters.toArray(new Character[0]);
    }

    /**
     * Returns every registered Character in HashMap iteration order, which is unspecified and need
     * not match characterTypes or registration order. The array is new on each call, but its
     * elements are the same shared objects that getCharacter returns.
     */
    public Character[] getAllCharacters() {
        Character[] characters = registeredCharacters.values().toArray(new Character[0]);
        return characters;
    }

}
